package com.borland.security.core;

public final class SystemIdentity implements org.omg.CORBA.portable.IDLEntity
{
	public byte[] client_authn_token;

	public SystemIdentity()
	{
	}

	public SystemIdentity(byte[] client_authn_token)
	{
		this.client_authn_token = client_authn_token;
	}
}
