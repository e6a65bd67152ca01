/*
 * Holds one constant stamp string that getStampString returns unchanged.
 */
package com.mivotro.vbroker.ir;

public class IRstamp {
    private static final String _evalStampString = "";

    public IRstamp() {
    }

    public static String getStampString() {
        return _evalStampString;
    }
}
