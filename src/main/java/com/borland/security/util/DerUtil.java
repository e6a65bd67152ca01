package com.borland.security.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Base64;

/**
 * Base64 for DER data, and PEM entities ("-----BEGIN ...-----" lines around base64).
 */
public class DerUtil {
	public static byte[] BinaryToBase64(byte[] data) {
		return Base64.getEncoder().encode(data);
	}

	public static byte[] Base64ToBinary(byte[] data) {
		return Base64.getMimeDecoder().decode(data);
	}

	public static byte[] Base64EntityToBinary(byte[] entity) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(entity), "US-ASCII"));
		StringBuffer sb = new StringBuffer();
		String line;
		boolean inside = false;
		while ((line = r.readLine()) != null) {
			line = line.trim();
			if (line.startsWith("-----BEGIN")) {
				inside = true;
			} else if (line.startsWith("-----END")) {
				break;
			} else if (inside && line.indexOf(':') < 0) {
				sb.append(line);
			}
		}
		if (!inside)
			throw new IOException("No PEM entity found");
		return Base64.getMimeDecoder().decode(sb.toString());
	}
}
