package com.borland.security.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads DER values one after the other from a byte array; what is left stays in buffer.
 */
public class DerInputStream {
	public ByteArrayInputStream buffer;

	public DerInputStream(byte[] data) {
		buffer = new ByteArrayInputStream(data);
	}

	public int available() {
		return buffer.available();
	}

	public DerValue getDerValue() throws IOException {
		return new DerValue(buffer);
	}

	public ObjectIdentifier getOID() throws IOException {
		return getDerValue().getOID();
	}

	public BigInt getInteger() throws IOException {
		DerValue v = getDerValue();
		if (v.tag != DerValue.tag_Integer)
			throw new IOException("DER integer expected, tag " + v.tag + " found");
		return new BigInt(v.getContent());
	}

	public byte[] getOctetString() throws IOException {
		DerValue v = getDerValue();
		if (v.tag != DerValue.tag_OctetString)
			throw new IOException("DER octet string expected, tag " + v.tag + " found");
		return v.getContent();
	}
}
