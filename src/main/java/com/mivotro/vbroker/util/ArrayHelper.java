/*
 * Byte array helpers for object keys and component data: hex text, content equality and hash.
 */
package com.mivotro.vbroker.util;

public class ArrayHelper {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String toString(byte[] data) {
        if (data == null)
            return "null";
        StringBuffer buf = new StringBuffer(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            buf.append(HEX[(data[i] >> 4) & 0xf]);
            buf.append(HEX[data[i] & 0xf]);
        }
        return buf.toString();
    }

    public static boolean equals(byte[] a, byte[] b) {
        return java.util.Arrays.equals(a, b);
    }

    public static int hash(byte[] data) {
        return java.util.Arrays.hashCode(data);
    }
}
