package com.zalmerix.ecc.curves;

/**
 * The curve sect163k1.
 */
public class sect163k1 extends CurveProps {

    public sect163k1() {
	super("sect163k1");
    }
}
