package com.borland.security.spi;

/**
 * A realm or other target of authentication: a name under a mechanism.
 */
public interface Target extends java.security.Principal {
	/** DER encoding of the mechanism OID */
	public byte[] getOid();

	public byte[] getEncodedName();
}
