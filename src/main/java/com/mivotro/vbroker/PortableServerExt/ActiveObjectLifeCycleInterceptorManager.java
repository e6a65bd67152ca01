package com.mivotro.vbroker.PortableServerExt;

import com.mivotro.vbroker.interceptor.InterceptorManager;

/**
 * Interface <code>ActiveObjectLifeCycleInterceptorManager</code> represents an 
 * ActiveObjectLifeCycleInterceptorManager, the object by which the 
 * ORB registers the ActiveObjectLifeCycleInterceptor objects.       
 */
public interface ActiveObjectLifeCycleInterceptorManager extends InterceptorManager,
                                                                 org.omg.CORBA.portable.IDLEntity 
{

    /**
     * Gets interceptor.
     */
    public ActiveObjectLifeCycleInterceptor getChain();

    /**
     * Adds an ActiveObjectLifeCycleInterceptor instance.
     *
     * @param  interceptor          an ActiveObjectLifeCycleInterceptor instance
     */
    public void add(ActiveObjectLifeCycleInterceptor interceptor);

}
