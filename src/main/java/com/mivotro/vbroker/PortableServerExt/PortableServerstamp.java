/*
 * Exposes a fixed stamp string, its length cached once, and a check comparing the string's current
 * length with that cached value.
 */
package com.mivotro.vbroker.PortableServerExt;

public class PortableServerstamp {

    private static final String _evalStampString =
    "";

    public static String getStampString() {
       return _evalStampString;
    }

    /**
     * Static initializers run in textual order, so the string above is already set when its length
     * is cached here.
     */
    private static final int  _evalStampStringLength =
    (_evalStampString).length();

    public static int getStampStringLength() {
       return _evalStampStringLength;
    }

    public static boolean checkStampStringLength() {
      return (_evalStampString.length() != _evalStampStringLength);
    }
}
