package com.mivotro.vbroker.PortableServerExt;

import com.mivotro.vbroker.interceptor.InterceptorManager;

/**
 * Interface <code>IORCreationInterceptorManager</code> represents an 
 * IORCreationInterceptorManager, an object by which the ORB registers the 
 * IORCreationInterceptor objects.       
 *
 */
public interface IORCreationInterceptorManager extends InterceptorManager,
                                                       org.omg.CORBA.portable.IDLEntity 
{

    /**
     * Gets interceptor.
     */
    public IORCreationInterceptor getChain();

    /**
     * Adds an IORCreationInterceptor instance.
     *
     * @param interceptor an IORCreationInterceptor instance.
     */
    public void add(IORCreationInterceptor interceptor);

}
