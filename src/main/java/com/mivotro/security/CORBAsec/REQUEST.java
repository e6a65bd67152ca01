/*
 * Short constant 1, matched to the name "request" by PeerAuthenticationPolicyImpl.
 */
package com.mivotro.security.CORBAsec;

/**
 * interface REQUEST
 */


public interface REQUEST {
    final public static short value = (short) (1);

}
