/*
 * IDL struct HIOP::BiDirHIOPServiceContext: the HIOP listen points a client sends so that requests
 * may come back to it.
 */
package com.mivotro.vbroker.HIOP;

public final class BiDirHIOPServiceContext implements org.omg.CORBA.portable.IDLEntity {
    public ListenPoint[] listen_points;

    public BiDirHIOPServiceContext() {
    }

    public BiDirHIOPServiceContext(ListenPoint[] listen_points) {
        this.listen_points = listen_points;
    }
}
