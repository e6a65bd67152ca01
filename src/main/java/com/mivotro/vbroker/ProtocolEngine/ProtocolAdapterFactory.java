/*
 * Makes the server-side protocol adapter that serves the requests a peer sends back over a
 * connection this side opened (bidirectional GIOP), one factory per transport.
 */
package com.mivotro.vbroker.ProtocolEngine;

public interface ProtocolAdapterFactory
{
	public ProtocolAdapter create(ProtocolConnection connection, ServerConnectionManager scm);
}
