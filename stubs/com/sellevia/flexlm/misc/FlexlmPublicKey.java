// Stand-in for the vendor licensing client's misc.FlexlmPublicKey (no registry
// serves that library): a vendor public key given as hex text of its X.509 encoding.
package com.sellevia.flexlm.misc;

import java.math.BigInteger;
import java.security.PublicKey;

public class FlexlmPublicKey implements PublicKey {

	private String vendor;
	private String key;

	public FlexlmPublicKey(String vendor, String key) {
		this.vendor = vendor;
		this.key = key;
	}

	public String getAlgorithm() {
		return "ECDSA";
	}

	public String getFormat() {
		return "X.509";
	}

	public byte[] getEncoded() {
		if (key == null || key.length() == 0) return new byte[0];
		byte[] b = new BigInteger("01" + key, 16).toByteArray();
		byte[] out = new byte[key.length() / 2];
		System.arraycopy(b, b.length - out.length, out, 0, out.length);
		return out;
	}
}
