package com.zalmerix.ecc.spec;

/**
 * Domain parameters of an elliptic curve over the binary field of degree m,
 * with the reduction polynomial's terms k1, k2, k3 (-1 where absent).
 */
public class F2mParameterSpec extends FFParameterSpec {

    protected int m, k1, k2, k3;

    public F2mParameterSpec(byte[] a, byte[] b, byte[] seed, byte[] baseX, byte[] baseY,
			    byte[] order, int cofactor, int m, int k1, int k2, int k3,
			    String name, String oid) {
	super(a, b, seed, baseX, baseY, order, cofactor, name, oid);
	this.m = m;
	this.k1 = k1;
	this.k2 = k2;
	this.k3 = k3;
    }

    public int getSize() {
	return m;
    }
}
