/*
 * Interceptor manager that holds URLInterceptor objects, added one at a time, and resolves a name
 * string to an IORValue.
 */
package com.mivotro.vbroker.InterceptorExt;

import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.interceptor.InterceptorManager;

import org.omg.CORBA.portable.IDLEntity;

public interface URLInterceptorManager
    extends InterceptorManager, IDLEntity
{
    IORValue resolve(String name);
    void add(URLInterceptor interceptor);
}
