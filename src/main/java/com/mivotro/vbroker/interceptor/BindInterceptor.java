/*
 * Declares four callbacks that each receive an IOR value, the target object and a Closure; bind
 * and bind_failed return an IOR value, and bind_succeeded also gets a profile index and an
 * InterceptorManagerControl.
 */
package com.mivotro.vbroker.interceptor;

import com.mivotro.vbroker.IOP.IORValue;

import org.omg.CORBA.Environment;
import org.omg.CORBA.portable.IDLEntity;

public interface BindInterceptor extends IDLEntity {
    void exception_occurred(IORValue ior, org.omg.CORBA.Object target, Environment env, Closure closure);

    void bind_succeeded(IORValue ior, org.omg.CORBA.Object target, int profileIndex, InterceptorManagerControl control, Closure closure);

    IORValue bind_failed(IORValue ior, org.omg.CORBA.Object target, Closure closure);

    IORValue bind(IORValue ior, org.omg.CORBA.Object target, boolean rebind, Closure closure);
}
