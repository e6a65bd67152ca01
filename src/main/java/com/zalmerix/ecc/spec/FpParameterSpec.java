package com.zalmerix.ecc.spec;

import com.zalmerix.ecc.interfaces.FpParams;

import java.math.BigInteger;

/**
 * Domain parameters of an elliptic curve over the prime field of p.
 */
public class FpParameterSpec extends FFParameterSpec implements FpParams {

    protected byte[] p;

    public FpParameterSpec(byte[] a, byte[] b, byte[] seed, byte[] baseX, byte[] baseY,
			   byte[] order, int cofactor, byte[] p, String name, String oid) {
	super(a, b, seed, baseX, baseY, order, cofactor, name, oid);
	this.p = p;
    }

    public int getSize() {
	return new BigInteger(1, p).bitLength();
    }
}
