/*
 * PeerInfo (IDL struct): where a request that came through the gatekeeper reached its target: the
 * peer's certificate chain, the profile, component and mechanism it used, the QoP it required,
 * and the host and port it went to.
 */
package com.borland.security.support.gatekeeper;

public final class PeerInfo implements org.omg.CORBA.portable.IDLEntity
{
	public byte[] transport_identity;
	public int profile_index;
	public int component_index;
	public int mechanism_index;
	public short required_qop;
	public String host;
	public int port;

	public PeerInfo()
	{
	}

	public PeerInfo(byte[] transport_identity, int profile_index, int component_index,
			int mechanism_index, short required_qop, String host, int port)
	{
		this.transport_identity = transport_identity;
		this.profile_index = profile_index;
		this.component_index = component_index;
		this.mechanism_index = mechanism_index;
		this.required_qop = required_qop;
		this.host = host;
		this.port = port;
	}
}
