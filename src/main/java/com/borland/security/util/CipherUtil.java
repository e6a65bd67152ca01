package com.borland.security.util;

import java.util.ArrayList;

/**
 * What a list of cipher suite names offers: MAC, encryption, anonymous and authenticated
 * key exchange. TLS 1.3 suites (TLS_AES_*, TLS_CHACHA20_*) name only the AEAD cipher and
 * count as encrypted, MACed and authenticated.
 */
public class CipherUtil {
    private String[] _suites;

    public CipherUtil(String[] suites) {
        _suites = suites == null ? new String[0] : suites;
    }

    private static boolean isAnon(String s) {
        return s.indexOf("_anon_") >= 0 || s.indexOf("_NULL_WITH_") >= 0;
    }

    private static boolean isNullMAC(String s) {
        return s.endsWith("_NULL") || s.endsWith("_NULL_NULL");
    }

    private static boolean isNullEncryption(String s) {
        return s.indexOf("_WITH_NULL_") >= 0 || s.endsWith("_NULL_NULL") || s.indexOf("_NULL_WITH_NULL") >= 0;
    }

    public boolean hasMAC() {
        for (int i = 0; i < _suites.length; i++)
            if (!isNullMAC(_suites[i]))
                return true;
        return false;
    }

    public boolean hasNullMAC() {
        for (int i = 0; i < _suites.length; i++)
            if (isNullMAC(_suites[i]))
                return true;
        return false;
    }

    public boolean hasEncryption() {
        for (int i = 0; i < _suites.length; i++)
            if (!isNullEncryption(_suites[i]))
                return true;
        return false;
    }

    public boolean hasNullEncryption() {
        for (int i = 0; i < _suites.length; i++)
            if (isNullEncryption(_suites[i]))
                return true;
        return false;
    }

    public boolean hasAnonCipher() {
        for (int i = 0; i < _suites.length; i++)
            if (isAnon(_suites[i]))
                return true;
        return false;
    }

    public boolean hasNonAnonCipher() {
        return getNonAnonCiphers().length > 0;
    }

    public String[] getNonAnonCiphers() {
        ArrayList l = new ArrayList();
        for (int i = 0; i < _suites.length; i++)
            if (!isAnon(_suites[i]))
                l.add(_suites[i]);
        return (String[]) l.toArray(new String[l.size()]);
    }
}
