/*
 * Short constant 0, the default and "none" level for PeerAuthenticationPolicyImpl.
 */
package com.mivotro.security.CORBAsec;

public interface NONE {
    final public static short value = (short) (0);
}
