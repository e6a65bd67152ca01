/*
 * A server-side protocol adapter of a GIOP transport: besides the raw connection it gives the
 * GIOP connection its requests came in on, where per-connection state (such as security
 * contexts) is kept.
 */
package com.mivotro.vbroker.GIOP;

import com.mivotro.vbroker.ProtocolEngine.ProtocolAdapter;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnection;

public interface GiopProtocolAdapter extends ProtocolAdapter
{
	public ProtocolConnection getProtocolConnection();
}
