/*
 * Short constant 2, matched to "request_and_trust" by PeerAuthenticationPolicyImpl.
 */
package com.mivotro.security.CORBAsec;

/**
 * interface REQUEST_AND_TRUST
 */


public interface REQUEST_AND_TRUST {
    final public static short value = (short) (2);

}
