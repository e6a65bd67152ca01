/*
 * Moves the bytes of messages: what a transport connection reads and writes, with timeouts.
 */
package com.mivotro.vbroker.ProtocolEngine;

public interface MessageInterceptor extends org.omg.CORBA.portable.IDLEntity {
    void read(boolean waitingForMessageHeader, boolean waitingForResponse, byte[] b, int offset, int length, long timeout);

    void write(boolean splittable, boolean isReliable, byte[] b, int offset, int length, long timeout);

    void flush();

    void close();
}
