package com.borland.security.util;

import java.math.BigInteger;

/**
 * A DER integer.
 */
public class BigInt {
	private BigInteger _value;

	public BigInt(byte[] twosComplement) {
		_value = new BigInteger(twosComplement);
	}

	public int toInt() {
		return _value.intValue();
	}
}
