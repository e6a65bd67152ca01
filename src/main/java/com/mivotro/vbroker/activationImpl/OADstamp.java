/*
 * Holds a fixed stamp string that a static getter returns unchanged.
 */
package com.mivotro.vbroker.activationImpl;

public class OADstamp  {


    private static final String _evalStampString = "";


    public static String getStampString() {
        return _evalStampString;
    }

}
