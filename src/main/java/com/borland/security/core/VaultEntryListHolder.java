package com.borland.security.core;

public final class VaultEntryListHolder implements org.omg.CORBA.portable.Streamable
{
	public VaultEntry[] value;

	public VaultEntryListHolder()
	{
	}

	public VaultEntryListHolder(VaultEntry[] value)
	{
		this.value = value;
	}

	public void _read(org.omg.CORBA.portable.InputStream i)
	{
		value = VaultEntryListHelper.read(i);
	}

	public void _write(org.omg.CORBA.portable.OutputStream o)
	{
		VaultEntryListHelper.write(o, value);
	}

	public org.omg.CORBA.TypeCode _type()
	{
		return VaultEntryListHelper.type();
	}
}
