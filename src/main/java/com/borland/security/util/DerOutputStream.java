package com.borland.security.util;

import java.io.ByteArrayOutputStream;

/**
 * Collects DER encoded values.
 */
public class DerOutputStream extends ByteArrayOutputStream {
	static void putLength(ByteArrayOutputStream out, int len) {
		if (len < 0x80) {
			out.write(len);
			return;
		}
		int n = len > 0xffffff ? 4 : len > 0xffff ? 3 : len > 0xff ? 2 : 1;
		out.write(0x80 | n);
		for (int i = n - 1; i >= 0; i--)
			out.write((len >> (8 * i)) & 0xff);
	}
}
