/*
 * The exclusive bid the client engine adds when the client requires a protected transport, so a
 * request never falls back to a plain transport.
 */
package com.borland.security.csiv2;

public class ExclusiveFailBid extends com.mivotro.vbroker.ProtocolEngine.ExclusiveFailBid implements SSLTransport
{
	public String transport()
	{
		return "ssl";
	}
}
