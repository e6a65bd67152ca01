/*
 * IDL struct EventQueue::ConnInfo: the connection a ConnEventListener is told about, by the host
 * address and port of its peer.
 */
package com.mivotro.vbroker.EventQueue;

public final class ConnInfo implements org.omg.CORBA.portable.IDLEntity {
    public String host;
    public int port;

    public ConnInfo(String host, int port) {
        this.host = host;
        this.port = port;
    }
}
