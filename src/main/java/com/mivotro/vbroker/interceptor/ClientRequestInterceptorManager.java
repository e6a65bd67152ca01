/*
 * An InterceptorManager through which ClientRequestInterceptor instances are added and removed by
 * reference.
 */
package com.mivotro.vbroker.interceptor;

import org.omg.CORBA.portable.IDLEntity;

public interface ClientRequestInterceptorManager extends InterceptorManager, IDLEntity {
    void remove(ClientRequestInterceptor interceptor);

    void add(ClientRequestInterceptor interceptor);
}
