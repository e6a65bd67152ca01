/*
 * Helpers of the IDL compiler.
 */
package com.mivotro.vbroker.compiler.util;

public class Utils {
    public static boolean equalsAccordingToCaseSetting(String a, String b) {
        // identifiers that differ only in case collide in IDL
        return a.equalsIgnoreCase(b);
    }
}
