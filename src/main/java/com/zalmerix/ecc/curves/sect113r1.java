package com.zalmerix.ecc.curves;

/**
 * The curve sect113r1.
 */
public class sect113r1 extends CurveProps {

    public sect113r1() {
	super("sect113r1");
    }
}
