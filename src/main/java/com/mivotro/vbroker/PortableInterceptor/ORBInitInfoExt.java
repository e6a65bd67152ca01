/*
 * The ORBInitInfo the ORB hands its ORBInitializers: it also gives the ORB being set up.
 */
package com.mivotro.vbroker.PortableInterceptor;

public interface ORBInitInfoExt extends org.omg.PortableInterceptor.ORBInitInfo {
    org.omg.CORBA.ORB orb();
}
