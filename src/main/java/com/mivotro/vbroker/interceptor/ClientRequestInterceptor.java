/*
 * A client request interceptor of the ORB's own kind, as ClientRequestInterceptorManager holds
 * them.
 */
package com.mivotro.vbroker.interceptor;

public interface ClientRequestInterceptor extends org.omg.CORBA.portable.IDLEntity {
}
