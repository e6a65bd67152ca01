package com.borland.security.core;

public final class RunAsIdentity implements org.omg.CORBA.portable.IDLEntity
{
	public String alias;
	public byte[] client_authn_token;

	public RunAsIdentity()
	{
	}

	public RunAsIdentity(String alias, byte[] client_authn_token)
	{
		this.alias = alias;
		this.client_authn_token = client_authn_token;
	}
}
