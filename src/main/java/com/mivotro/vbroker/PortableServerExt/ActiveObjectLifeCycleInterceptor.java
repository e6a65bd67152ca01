package com.mivotro.vbroker.PortableServerExt;

/**
 * Interface ActiveObjectLifeCycleInterceptor is notified when active objects
 * are created and destroyed.
 */
public interface ActiveObjectLifeCycleInterceptor extends org.omg.CORBA.portable.IDLEntity
{

    /**
     * Called when an active object is created.
     *
     * @param  oid          an object ID
     * @param  servant      a servant
     * @param  poa          a Portable Object Adapter.
     *
     * @see org.omg.PortableServer.Servant
     */
    public void create(byte[]                oid, 
                       org.omg.PortableServer.Servant servant,             
                       org.omg.PortableServer.POA     poa
                       );

    /**
     * Called when an active object is destroyed.
     *
     * @param  oid          an object ID
     * @param  servant      a servant
     * @param  poa          a Portable Object Adapter.
     * 
     * @see org.omg.PortableServer.Servant
     */
    public void destroy(byte[]                oid, 
                        org.omg.PortableServer.Servant servant,             
                        org.omg.PortableServer.POA     poa
                        );

}
