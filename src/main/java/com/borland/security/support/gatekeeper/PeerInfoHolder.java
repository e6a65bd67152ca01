/*
 * Holder of a PeerInfo.
 */
package com.borland.security.support.gatekeeper;

public final class PeerInfoHolder implements org.omg.CORBA.portable.Streamable
{
	public PeerInfo value;

	public PeerInfoHolder()
	{
	}

	public PeerInfoHolder(PeerInfo value)
	{
		this.value = value;
	}

	public void _read(org.omg.CORBA.portable.InputStream i)
	{
		value = PeerInfoHelper.read(i);
	}

	public void _write(org.omg.CORBA.portable.OutputStream o)
	{
		PeerInfoHelper.write(o, value);
	}

	public org.omg.CORBA.TypeCode _type()
	{
		return PeerInfoHelper.type();
	}
}
