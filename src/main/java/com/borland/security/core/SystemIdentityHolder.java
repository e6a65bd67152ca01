package com.borland.security.core;

public final class SystemIdentityHolder implements org.omg.CORBA.portable.Streamable
{
	public SystemIdentity value;

	public SystemIdentityHolder()
	{
	}

	public SystemIdentityHolder(SystemIdentity value)
	{
		this.value = value;
	}

	public void _read(org.omg.CORBA.portable.InputStream i)
	{
		value = SystemIdentityHelper.read(i);
	}

	public void _write(org.omg.CORBA.portable.OutputStream o)
	{
		SystemIdentityHelper.write(o, value);
	}

	public org.omg.CORBA.TypeCode _type()
	{
		return SystemIdentityHelper.type();
	}
}
