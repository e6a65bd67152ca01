/*
 * A bid the client engine adds when the client requires a protected transport: its value makes
 * the portfolio drop it and every bid after it, so a request never falls back to a plain
 * transport. Its connector is never asked for.
 */
package com.borland.security.csiv2;

import com.mivotro.vbroker.ProtocolEngine.ClientEngineBid;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnector;

import org.omg.CORBA.NO_PERMISSION;

public class ExclusiveFailBid implements ClientEngineBid, SSLTransport
{
	public String transport()
	{
		return "ssl";
	}

	public org.omg.CORBA.Object target()
	{
		return null;
	}

	public ProtocolConnector getConnector(long timeout)
	{
		throw new NO_PERMISSION("No secure transport to the target");
	}

	public int bid()
	{
		return -2147481647;
	}
}
