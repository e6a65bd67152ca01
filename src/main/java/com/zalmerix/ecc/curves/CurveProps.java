package com.zalmerix.ecc.curves;

import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;
import java.util.Properties;

/**
 * The parameters of a named curve as hex properties (type, p or m/k1..k3,
 * a, b, baseAtX, baseAtY, n, h, seed, oid), read from the Bouncy Castle
 * curve table. One subclass per curve, named after it.
 */
public abstract class CurveProps {

    private String name;

    protected CurveProps(String name) {
	this.name = name;
    }

    public Properties getProperties() {
	Properties props = new Properties();
	X9ECParameters x9 = ECNamedCurveTable.getByName(name);
	if (x9 == null) return props;

	ECCurve curve = x9.getCurve();
	if (curve instanceof ECCurve.F2m) {
	    ECCurve.F2m f2m = (ECCurve.F2m)curve;
	    props.put("type", "f2m");
	    props.put("m", Integer.toHexString(f2m.getM()));
	    props.put("k1", Integer.toHexString(f2m.getK1()));
	    if (!f2m.isTrinomial()) {
		props.put("k2", Integer.toHexString(f2m.getK2()));
		props.put("k3", Integer.toHexString(f2m.getK3()));
	    }
	} else {
	    props.put("type", "fp");
	    props.put("p", curve.getField().getCharacteristic().toString(16));
	}
	ECPoint g = x9.getG().normalize();
	props.put("a", curve.getA().toBigInteger().toString(16));
	props.put("b", curve.getB().toBigInteger().toString(16));
	props.put("baseAtX", g.getAffineXCoord().toBigInteger().toString(16));
	props.put("baseAtY", g.getAffineYCoord().toBigInteger().toString(16));
	props.put("n", x9.getN().toString(16));
	props.put("h", x9.getH().toString(16));
	if (x9.getSeed() != null) props.put("seed", Hex.toHexString(x9.getSeed()));
	props.put("oid", ECNamedCurveTable.getOID(name).getId());
	return props;
    }
}
