/*
 * The top container of a server's management tree, which the "ServerManager" service resolves
 * to: its properties are the ORB's (vbroker.orb.*), its children the servers' containers. With a
 * property storage file named, that file is its storage until another is set.
 */
package com.mivotro.vbroker.ServerManager;

import com.mivotro.vbroker.orb.ORB;

public class TopImpl extends PMContainerImpl {

    public TopImpl(ORB orb, String propStorage) {
        super(orb, "vbroker.orb.");
        if (propStorage == null)
            return;
        try {
            set_storage(StorageHelper.narrow(_vbRootPoa.servant_to_reference(new FileStorageImpl(orb, propStorage))), false);
        } catch (org.omg.CORBA.UserException e) {
            throw new org.omg.CORBA.INITIALIZE(e.toString());
        }
    }
}
