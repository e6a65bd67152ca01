package com.borland.security.core;

public final class VaultHolder implements org.omg.CORBA.portable.Streamable
{
	public Vault value;

	public VaultHolder()
	{
	}

	public VaultHolder(Vault value)
	{
		this.value = value;
	}

	public void _read(org.omg.CORBA.portable.InputStream i)
	{
		value = VaultHelper.read(i);
	}

	public void _write(org.omg.CORBA.portable.OutputStream o)
	{
		VaultHelper.write(o, value);
	}

	public org.omg.CORBA.TypeCode _type()
	{
		return VaultHelper.type();
	}
}
