/*
 * Keeps ServiceResolverInterceptor instances by service name: add takes name and interceptor,
 * remove only the name.
 */
package com.mivotro.vbroker.interceptor;

import org.omg.CORBA.portable.IDLEntity;

public interface ServiceResolverInterceptorManager extends InterceptorManager, IDLEntity {
    void remove(String serviceName);

    void add(String serviceName, ServiceResolverInterceptor interceptor);
}
