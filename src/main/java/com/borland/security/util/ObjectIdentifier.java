package com.borland.security.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * An ASN.1 object identifier, held in dotted form; toBytes gives its DER encoding
 * (tag, length and content).
 */
public class ObjectIdentifier {
	private String _oid;
	private byte[] _der;

	private ObjectIdentifier(String oid, byte[] der) {
		_oid = oid;
		_der = der;
	}

	public static ObjectIdentifier getObjectIdentifier(String oid) throws IOException {
		return new ObjectIdentifier(oid, oidtobytes(oid));
	}

	/** from the content octets of an OID (no tag or length) */
	static ObjectIdentifier fromContent(byte[] content) throws IOException {
		if (content.length == 0)
			throw new IOException("empty OID");
		StringBuffer sb = new StringBuffer();
		long v = 0;
		boolean first = true;
		for (int i = 0; i < content.length; i++) {
			v = (v << 7) | (content[i] & 0x7f);
			if ((content[i] & 0x80) != 0)
				continue;
			if (first) {
				int a = v < 80 ? (int) v / 40 : 2;
				sb.append(a).append('.').append(v - 40 * a);
				first = false;
			} else
				sb.append('.').append(v);
			v = 0;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(DerValue.tag_ObjectId);
		DerOutputStream.putLength(out, content.length);
		out.write(content, 0, content.length);
		return new ObjectIdentifier(sb.toString(), out.toByteArray());
	}

	public static byte[] oidtobytes(String oid) throws IOException {
		StringTokenizer st = new StringTokenizer(oid, ".");
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		try {
			long first = Long.parseLong(st.nextToken());
			long second = Long.parseLong(st.nextToken());
			putArc(content, first * 40 + second);
			while (st.hasMoreTokens())
				putArc(content, Long.parseLong(st.nextToken()));
		} catch (RuntimeException e) {
			throw new IOException("Invalid OID " + oid);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(DerValue.tag_ObjectId);
		DerOutputStream.putLength(out, content.size());
		content.writeTo(out);
		return out.toByteArray();
	}

	public static String oidfrombytes(byte[] oid) throws IOException {
		return new DerInputStream(oid).getOID().toString();
	}

	private static void putArc(ByteArrayOutputStream out, long v) {
		int n = 0;
		for (long t = v; t > 0x7f; t >>= 7)
			n++;
		for (int i = n; i >= 0; i--)
			out.write((int) ((v >> (7 * i)) & 0x7f) | (i > 0 ? 0x80 : 0));
	}

	public byte[] toBytes() {
		return (byte[]) _der.clone();
	}

	public boolean equals(Object o) {
		return o instanceof ObjectIdentifier && _oid.equals(((ObjectIdentifier) o)._oid);
	}

	public int hashCode() {
		return _oid.hashCode();
	}

	public String toString() {
		return _oid;
	}
}
