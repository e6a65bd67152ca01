/*
 * Serves the requests a server sends back over a connection this client opened (bidirectional
 * IIOP): the server adapter over the client's own GIOP connection.
 */
package com.mivotro.vbroker.IIOP;

import com.mivotro.vbroker.ProtocolEngine.ServerConnectionManager;
import com.mivotro.vbroker.orb.ORB;

public class ClientProtocolAdapter extends ServerProtocolAdapter
{
	public ClientProtocolAdapter(ORB orb, com.mivotro.vbroker.ProtocolEngine.ProtocolConnection connection,
			ServerConnectionManager scm)
	{
		super(orb, (ProtocolConnection) connection, scm);
	}
}
