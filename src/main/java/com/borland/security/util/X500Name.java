package com.borland.security.util;

import java.io.IOException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

/**
 * An X.500 distinguished name, backed by X500Principal.
 */
public class X500Name implements Principal {
	private static final String[] ORDER = { "CN", "UID", "OU", "O", "L", "ST", "C", "DC" };

	private X500Principal _name;

	/** from attribute types (upper case) to values; the usual types come first, most specific first */
	public X500Name(Map attributes) throws IOException {
		ArrayList keys = new ArrayList(attributes.keySet());
		ArrayList order = new ArrayList(Arrays.asList(ORDER));
		order.retainAll(keys);
		keys.removeAll(order);
		order.addAll(keys);
		StringBuffer sb = new StringBuffer();
		for (Iterator i = order.iterator(); i.hasNext();) {
			String key = (String) i.next();
			if (sb.length() > 0)
				sb.append(',');
			sb.append(key).append('=').append(escape(String.valueOf(attributes.get(key))));
		}
		try {
			_name = new X500Principal(sb.toString());
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}
	}

	public X500Name(DerInputStream in) throws IOException {
		try {
			_name = new X500Principal(in.getDerValue().toByteArray());
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}
	}

	private static String escape(String v) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			if (",+\"\\<>;=".indexOf(c) >= 0 || (i == 0 && (c == '#' || c == ' ')) || (i == v.length() - 1 && c == ' '))
				sb.append('\\');
			sb.append(c);
		}
		return sb.toString();
	}

	public void emit(DerOutputStream out) throws IOException {
		out.write(_name.getEncoded());
	}

	public String getName() {
		return _name.getName();
	}

	public boolean equals(Object o) {
		return o instanceof X500Name && _name.equals(((X500Name) o)._name);
	}

	public int hashCode() {
		return _name.hashCode();
	}

	public String toString() {
		return getName();
	}
}
