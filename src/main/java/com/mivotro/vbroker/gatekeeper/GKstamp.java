/*
 * Exposes a fixed stamp string, held in a private constant, through a static getter.
 */
package com.mivotro.vbroker.gatekeeper;

public class GKstamp {
    
    private static final String _evalStampString = 
        "";

    public static String getStampString() {
        return _evalStampString;
    }
}
