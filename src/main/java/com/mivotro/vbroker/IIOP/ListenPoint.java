/*
 * IDL struct IIOP::ListenPoint: a host and port a client can dial (the port is an IDL unsigned short,
 * so ports above 32767 are negative here).
 */
package com.mivotro.vbroker.IIOP;

public final class ListenPoint implements org.omg.CORBA.portable.IDLEntity {
    public String host;
    public short port;

    public ListenPoint() {
    }

    public ListenPoint(String host, short port) {
        this.host = host;
        this.port = port;
    }
}
