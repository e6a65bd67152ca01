/*
 * IDL struct IIOP::BiDirIIOPServiceContext: the listen points a client sends in the BI_DIR_IIOP
 * service context, at which requests may come back to it.
 */
package com.mivotro.vbroker.IIOP;

public final class BiDirIIOPServiceContext implements org.omg.CORBA.portable.IDLEntity {
    public ListenPoint[] listen_points;

    public BiDirIIOPServiceContext() {
    }

    public BiDirIIOPServiceContext(ListenPoint[] listen_points) {
        this.listen_points = listen_points;
    }
}
