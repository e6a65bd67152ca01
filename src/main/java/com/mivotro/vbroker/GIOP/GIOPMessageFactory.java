/*
 * Reads one whole GIOP message off a connection.
 */
package com.mivotro.vbroker.GIOP;

import com.mivotro.vbroker.ProtocolEngine.Connection;
import com.mivotro.vbroker.orb.ORB;

public interface GIOPMessageFactory {
    Message readMessage(ORB orb, Connection connection, long timeout);
}
