/*
 * Helpers of the IDL compiler.
 */
package com.mivotro.vbroker.compiler.util;

public class Utils {
    /** Whether identifiers that differ only in case are different names (IDL says they collide). */
    public static boolean _caseSensitive = false;

    public static boolean equalsAccordingToCaseSetting(String a, String b) {
        return _caseSensitive ? a.equals(b) : a.equalsIgnoreCase(b);
    }
}
