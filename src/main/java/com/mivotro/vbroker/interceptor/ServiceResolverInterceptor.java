/*
 * Resolves the name of a service registered with the ServiceResolver manager to its reference.
 */
package com.mivotro.vbroker.interceptor;

public interface ServiceResolverInterceptor extends org.omg.CORBA.portable.IDLEntity {
    org.omg.CORBA.Object resolve(String name);
}
