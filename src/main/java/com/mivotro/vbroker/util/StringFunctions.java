/*
 * String helpers for property values: splitting a list on a set of delimiter characters and
 * joining an array back with a separator.
 */
package com.mivotro.vbroker.util;

import java.util.List;
import java.util.StringTokenizer;

public class StringFunctions {

    /**
     * Splits s on any of the characters in delims, dropping empty parts; null gives an empty array.
     */
    public static String[] toStringArray(String s, String delims) {
        if (s == null)
            return new String[0];
        StringTokenizer st = new StringTokenizer(s, delims);
        String[] result = new String[st.countTokens()];
        for (int i = 0; i < result.length; i++)
            result[i] = st.nextToken();
        return result;
    }

    /**
     * Adds to result each part of s split on any of the characters in delims.
     */
    public static void split(List result, String s, String delims) {
        String[] parts = toStringArray(s, delims);
        for (int i = 0; i < parts.length; i++)
            result.add(parts[i]);
    }

    public static String ArrayToString(Object[] array, String separator) {
        if (array == null)
            return "";
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < array.length; i++) {
            if (i > 0)
                buf.append(separator);
            buf.append(array[i]);
        }
        return buf.toString();
    }
}
