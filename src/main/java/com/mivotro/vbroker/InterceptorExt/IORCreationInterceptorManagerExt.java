/*
 * Extends the IOR creation interceptor manager so portable IORInterceptor objects can be added and
 * the resulting chain fetched as one IORInterceptor.
 */
package com.mivotro.vbroker.InterceptorExt;

import com.mivotro.vbroker.PortableServerExt.IORCreationInterceptorManager;

import org.omg.CORBA.portable.IDLEntity;
import org.omg.PortableInterceptor.IORInterceptor;

public interface IORCreationInterceptorManagerExt
    extends IORCreationInterceptorManager, IDLEntity
{
    public IORInterceptor getPIChain();
    public void addPI(IORInterceptor interceptor);
}
