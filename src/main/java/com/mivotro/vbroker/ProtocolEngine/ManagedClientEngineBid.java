/*
 * A client engine bid that opens its own protocol connection for the connection manager.
 */
package com.mivotro.vbroker.ProtocolEngine;

public interface ManagedClientEngineBid extends ClientEngineBid {
    ProtocolConnection connect(String transport, long timeout);
}
