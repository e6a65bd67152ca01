/*
 * A server connection manager whose socket listeners ask, after each accept, whether it has been
 * told to stop, so that a connection accepted during shutdown is dropped.
 */
package com.mivotro.vbroker.orb;

import com.mivotro.vbroker.ProtocolEngine.ServerConnectionManager;

public interface SocketSCM extends ServerConnectionManager {
    boolean exit();
}
