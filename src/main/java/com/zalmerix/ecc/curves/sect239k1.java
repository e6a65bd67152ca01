package com.zalmerix.ecc.curves;

/**
 * The curve sect239k1.
 */
public class sect239k1 extends CurveProps {

    public sect239k1() {
	super("sect239k1");
    }
}
