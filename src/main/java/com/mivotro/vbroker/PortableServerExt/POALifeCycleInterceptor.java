package com.mivotro.vbroker.PortableServerExt;

import com.mivotro.vbroker.IOP.IORValueHolder;
import com.mivotro.vbroker.interceptor.InterceptorManagerControl;

/**
 * Interface <code>POALifeCycleInterceptor</code> is notified when 
 * Portable Object Adapter(POA) instances are created and destroyed. 
 *
 */
public interface POALifeCycleInterceptor extends org.omg.CORBA.portable.IDLEntity
{

    /**
     * Called when a POA instance is created.
     *
     * @param poa A Portable Object Adapter.
     * @param policies Policy objects of the POA (in PolicyListHolder).
     * @param iorv IORValue which may be modified/extended by 
     *    this call
     * @param imgr the interceptor manager control
     */
    public void create(org.omg.PortableServer.POA   poa,
                       org.omg.CORBA.PolicyListHolder  policies,
                       IORValueHolder  iorv,
                       InterceptorManagerControl       imgr
                       ) throws org.omg.PortableServer.POAPackage.InvalidPolicy;

    /**
     * Called when a POA instance is destroyed.
     *
     * @param poa A Portable Object Adapter.
     */
    public void destroy(org.omg.PortableServer.POA poa);

}
