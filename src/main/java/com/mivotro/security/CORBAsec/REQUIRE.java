/*
 * Short constant 3, matched to "require" by PeerAuthenticationPolicyImpl.
 */
package com.mivotro.security.CORBAsec;

/**
 * interface REQUIRE
 */


public interface REQUIRE {
    final public static short value = (short) (3);

}
