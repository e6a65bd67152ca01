/*
 * An output stream that knows the request it marshals and the connector that sends it.
 */
package com.mivotro.vbroker.orb;

public interface RequestOutputStream {
    com.mivotro.vbroker.ProtocolEngine.RequestMessage message();
    com.mivotro.vbroker.ProtocolEngine.ProtocolConnector connector();
}
