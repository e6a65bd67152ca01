/*
 * Single int constant, read by callers through the interface field value.
 */
package com.mivotro.security.CORBAsec;

public interface PEER_AUTHENTICATION_POLICY_TYPE {
    final public static int value = (int) (1447646096);
}
