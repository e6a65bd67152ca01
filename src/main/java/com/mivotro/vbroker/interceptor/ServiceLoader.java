/*
 * A service the ORB loads at start-up from the vbroker.orb.dynamicLibs property.
 */
package com.mivotro.vbroker.interceptor;

public interface ServiceLoader {
    void init(org.omg.CORBA.ORB orb);
}
