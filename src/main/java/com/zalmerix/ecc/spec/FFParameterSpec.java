package com.zalmerix.ecc.spec;

import com.zalmerix.ecc.interfaces.ECParams;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Domain parameters of an elliptic curve over a finite field:
 * coefficients, seed, base point, order and cofactor.
 */
public abstract class FFParameterSpec implements ECParams, AlgorithmParameterSpec {

    protected byte[] a, b, seed, baseX, baseY, order;
    protected int cofactor;
    protected String name, oid;

    protected FFParameterSpec(byte[] a, byte[] b, byte[] seed, byte[] baseX, byte[] baseY,
			      byte[] order, int cofactor, String name, String oid) {
	this.a = a;
	this.b = b;
	this.seed = seed;
	this.baseX = baseX;
	this.baseY = baseY;
	this.order = order;
	this.cofactor = cofactor;
	this.name = name;
	this.oid = oid;
    }
}
