/*
 * Names of the OSF code set registry ids the ORB meets in code set components.
 */
package com.mivotro.vbroker.CONV_FRAME;

public class CodeSetMapping {
    private static final int[] IDS = { 0x00010001, 0x00010100, 0x00010109, 0x00010020, 0x05010001 };
    private static final String[] NAMES = { "ISO-8859-1", "UCS-2", "UTF-16", "ASCII", "UTF-8" };

    /**
     * The name of a code set id, or the id in hex when it has none here.
     */
    public static String idToString(int id) {
        for (int i = 0; i < IDS.length; i++)
            if (IDS[i] == id)
                return NAMES[i];
        return "0x" + Integer.toHexString(id);
    }
}
