/*
 * A listener that accepts its connections on a server socket.
 */
package com.mivotro.vbroker.ProtocolEngine;

public interface SocketListener extends Listener {
    java.net.ServerSocket getSocket();
}
