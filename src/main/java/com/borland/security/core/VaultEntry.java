package com.borland.security.core;

public final class VaultEntry implements org.omg.CORBA.portable.IDLEntity
{
	public short tag;
	public byte[] entry;

	public VaultEntry()
	{
	}

	public VaultEntry(short tag, byte[] entry)
	{
		this.tag = tag;
		this.entry = entry;
	}
}
