/*
 * An interceptor the server side runs on each request it receives, before the servant
 * (preinvoke may forward the request), and after it.
 */
package com.mivotro.vbroker.interceptor;

import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.CORBA.portable.OutputStream;
import com.mivotro.vbroker.IOP.ServiceContext;
import com.mivotro.vbroker.IOP.ServiceContextListHolder;

import org.omg.CORBA.Environment;

public interface ServerRequestInterceptor {
    void preinvoke(org.omg.CORBA.Object servant, String operation, ServiceContext[] serviceContexts,
                   InputStream stream, Closure closure) throws ForwardRequestException;

    void postinvoke_premarshal(org.omg.CORBA.Object servant, ServiceContextListHolder responseSCL,
                               Environment environment, Closure closure);

    void postinvoke_postmarshal(org.omg.CORBA.Object servant, OutputStream stream, Closure closure);

    void exception_occurred(org.omg.CORBA.Object servant, Environment environment, Closure closure);
}
