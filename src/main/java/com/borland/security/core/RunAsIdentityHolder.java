package com.borland.security.core;

public final class RunAsIdentityHolder implements org.omg.CORBA.portable.Streamable
{
	public RunAsIdentity value;

	public RunAsIdentityHolder()
	{
	}

	public RunAsIdentityHolder(RunAsIdentity value)
	{
		this.value = value;
	}

	public void _read(org.omg.CORBA.portable.InputStream i)
	{
		value = RunAsIdentityHelper.read(i);
	}

	public void _write(org.omg.CORBA.portable.OutputStream o)
	{
		RunAsIdentityHelper.write(o, value);
	}

	public org.omg.CORBA.TypeCode _type()
	{
		return RunAsIdentityHelper.type();
	}
}
