/*
 * The ORB's server request info: also tells whether the caller is in this process.
 */
package com.mivotro.vbroker.interceptor;

public interface VBIServerRequestInfo extends org.omg.PortableInterceptor.ServerRequestInfo {
    boolean is_local();
}
