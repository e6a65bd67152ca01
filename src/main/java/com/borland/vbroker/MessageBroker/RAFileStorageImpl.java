/*
 * The request agent's property storage: its property file (vbroker.requestagent.propertyStore).
 */
package com.borland.vbroker.MessageBroker;

import com.mivotro.vbroker.ServerManager.FileStorageImpl;

public class RAFileStorageImpl extends FileStorageImpl {

    public RAFileStorageImpl(org.omg.CORBA.ORB orb, String fileName) {
        super(orb, fileName);
    }
}
