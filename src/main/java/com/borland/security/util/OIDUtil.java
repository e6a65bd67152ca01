/*
 * Maps OID strings to algorithm names through a static table. getValue lowercases the key and, if
 * it starts with the prefix, looks up the text after the first four characters; an unknown key
 * gives null.
 */
package com.borland.security.util;

import java.util.Hashtable;

public class OIDUtil {
    private static Hashtable _tables;
    static {
        _tables = new Hashtable();
        _tables.put("","DSA");
        _tables.put("","RSA");
    }

    public static String getValue(String key) {
        String lowerKey = key.toLowerCase();
        if (lowerKey.startsWith(""))
            return (String)_tables.get(lowerKey.substring(4));
        else
            return (String)_tables.get(key);
    }
}
