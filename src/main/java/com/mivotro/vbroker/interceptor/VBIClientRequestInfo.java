/*
 * The ORB's client request info: also tells whether the target is in this process.
 */
package com.mivotro.vbroker.interceptor;

public interface VBIClientRequestInfo extends org.omg.PortableInterceptor.ClientRequestInfo {
    boolean is_local();
}
