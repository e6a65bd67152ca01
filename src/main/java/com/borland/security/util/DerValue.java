package com.borland.security.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * One DER encoded value: its tag, and its content to read on in data.
 */
public class DerValue {
	public static final int tag_Integer = 0x02;
	public static final int tag_OctetString = 0x04;
	public static final int tag_ObjectId = 0x06;
	public static final int tag_Sequence = 0x30;

	public int tag;
	public DerInputStream data;
	private byte[] _content;
	private byte[] _encoded;

	public DerValue(byte[] encoded) throws IOException {
		this(new ByteArrayInputStream(encoded));
	}

	public DerValue(InputStream in) throws IOException {
		tag = in.read();
		if (tag < 0)
			throw new IOException("DER value expected, end of data found");
		int len = in.read();
		if (len < 0)
			throw new IOException("DER length missing");
		int lenBytes = 0;
		if ((len & 0x80) != 0) {
			lenBytes = len & 0x7f;
			if (lenBytes == 0 || lenBytes > 4)
				throw new IOException("Unsupported DER length");
			len = 0;
			for (int i = 0; i < lenBytes; i++) {
				int b = in.read();
				if (b < 0)
					throw new IOException("DER length truncated");
				len = (len << 8) | b;
			}
		}
		_content = new byte[len];
		int off = 0;
		while (off < len) {
			int n = in.read(_content, off, len - off);
			if (n < 0)
				throw new IOException("DER value truncated");
			off += n;
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		out.write(tag);
		DerOutputStream.putLength(out, len);
		out.write(_content, 0, len);
		_encoded = out.toByteArray();
		data = new DerInputStream(_content);
	}

	public ObjectIdentifier getOID() throws IOException {
		if (tag != tag_ObjectId)
			throw new IOException("DER OID expected, tag " + tag + " found");
		return ObjectIdentifier.fromContent(_content);
	}

	/** the values of a sequence; sizeHint is only a hint of their number */
	public DerValue[] getSequence(int sizeHint) throws IOException {
		if (tag != tag_Sequence)
			throw new IOException("DER sequence expected, tag " + tag + " found");
		DerInputStream in = new DerInputStream(_content);
		ArrayList l = new ArrayList(sizeHint);
		while (in.available() > 0)
			l.add(in.getDerValue());
		return (DerValue[]) l.toArray(new DerValue[l.size()]);
	}

	public byte[] getContent() {
		return (byte[]) _content.clone();
	}

	public byte[] toByteArray() {
		return (byte[]) _encoded.clone();
	}
}
