/*
 * Exposes a fixed stamp string through a static getter.
 */
package com.borland.vbroker.CosTime;

public class TSstamp {

    private static final String _evalStampString = "";


    public static String getStampString() {
	return 	_evalStampString;
    }
}
