/*
 * The time service's property storage: its property file (vbroker.time.propertyStore).
 */
package com.borland.vbroker.CosTime;

import com.mivotro.vbroker.ServerManager.FileStorageImpl;

public class TSFileStorageImpl extends FileStorageImpl {

    public TSFileStorageImpl(org.omg.CORBA.ORB orb, String fileName) {
        super(orb, fileName);
    }
}
