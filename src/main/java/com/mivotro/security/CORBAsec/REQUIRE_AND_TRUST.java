/*
 * Short constant 4, the fallback level PeerAuthenticationPolicyImpl uses for unknown input.
 */
package com.mivotro.security.CORBAsec;

/**
 * interface REQUIRE_AND_TRUST
 */


public interface REQUIRE_AND_TRUST {
    final public static short value = (short) (4);

}
