package com.borland.security.core;

public final class Vault implements org.omg.CORBA.portable.IDLEntity
{
	public byte[] magic;
	public short version;
	public VaultEntry[] entries;

	public Vault()
	{
	}

	public Vault(byte[] magic, short version, VaultEntry[] entries)
	{
		this.magic = magic;
		this.version = version;
		this.entries = entries;
	}
}
