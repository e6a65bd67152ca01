package com.borland.security.core;

public final class VaultMagicHolder implements org.omg.CORBA.portable.Streamable
{
	public byte[] value;

	public VaultMagicHolder()
	{
	}

	public VaultMagicHolder(byte[] value)
	{
		this.value = value;
	}

	public void _read(org.omg.CORBA.portable.InputStream i)
	{
		value = VaultMagicHelper.read(i);
	}

	public void _write(org.omg.CORBA.portable.OutputStream o)
	{
		VaultMagicHelper.write(o, value);
	}

	public org.omg.CORBA.TypeCode _type()
	{
		return VaultMagicHelper.type();
	}
}
