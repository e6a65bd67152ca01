/*
 * A Connection carried by a socket.
 */
package com.mivotro.vbroker.ProtocolEngine;

public interface SocketConnection extends Connection {
    java.net.Socket getSocket();
}
