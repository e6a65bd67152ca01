/*
 * What a server thread knows of the request it is serving: the protocol adapter (and so the
 * connection) it came in on. The transport sets it while it serves a request and clears it after.
 */
package com.mivotro.vbroker.orb;

import com.mivotro.vbroker.ProtocolEngine.Connection;
import com.mivotro.vbroker.ProtocolEngine.ProtocolAdapter;

public class ServerThreadInfo
{
	private static java.lang.ThreadLocal _info = new java.lang.ThreadLocal();

	private ProtocolAdapter _adapter;

	public static ServerThreadInfo instance(ORB orb)
	{
		ServerThreadInfo info = (ServerThreadInfo) _info.get();
		if (info == null) {
			info = new ServerThreadInfo();
			_info.set(info);
		}
		return info;
	}

	/** the adapter of the request this thread serves, or null outside a request */
	public ProtocolAdapter getProtocolAdapter()
	{
		return _adapter;
	}

	public void setProtocolAdapter(ProtocolAdapter adapter)
	{
		_adapter = adapter;
	}

	/** the connection of the request this thread serves, or null outside a request */
	public Connection getConnection()
	{
		return _adapter == null ? null : _adapter.getConnection();
	}
}
