/*
 * IDL struct HIOP::ListenPoint: a host, port (an IDL unsigned short), path and reserved word at
 * which a HIOP listener can be reached.
 */
package com.mivotro.vbroker.HIOP;

public final class ListenPoint implements org.omg.CORBA.portable.IDLEntity {
    public String host;
    public short port;
    public String path;
    public int reserved;

    public ListenPoint() {
    }

    public ListenPoint(String host, short port, String path, int reserved) {
        this.host = host;
        this.port = port;
        this.path = path;
        this.reserved = reserved;
    }
}
