/*
 * Maps SSL cipher suite names to short codes and back, and converts between arrays of names and
 * arrays of CipherSuiteInfo. convert(String[]) builds each info by looking its name up with
 * getShortValue, while convert(CipherSuiteInfo[]) takes back only the Name fields, so the codes
 * are dropped on the way back. toString and getShortValue hold the same eighteen pairs, which also
 * appear as the short constants at the end; keep all three in step when adding a suite. The class
 * keeps no state.
 */
package com.mivotro.security.ssl;

public final class CipherSuite
{

    /**
     * Every member is static, so an instance carries nothing.
     */
    public CipherSuite()
    {
    }

    /**
     * Returns one info per name, in the same order; a name with no match gets SuiteID -1 but keeps
     * its text, and a null array or null element throws NullPointerException.
     */
    public static CipherSuiteInfo[] convert(String names[])
    {
        CipherSuiteInfo infos[] = new CipherSuiteInfo[names.length];
        for(int i = 0; i < names.length; i++)
            infos[i] = new CipherSuiteInfo(getShortValue(names[i]), names[i]);

        return infos;
    }

    /**
     * Copies only the names, in order; a null element throws NullPointerException when its Name is
     * read.
     */
    public static String[] convert(CipherSuiteInfo infos[])
    {
        String names[] = new String[infos.length];
        for(int i = 0; i < infos.length; i++)
            names[i] = infos[i].Name;

        return names;
    }

    /**
     * Switch order does not matter; toString(17) returns "SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA",
     * and any unmapped value, including -1, falls through to the text below.
     */
    public static String toString(int i)
    {
        switch(i)
        {
        case 4: // '\004'
            return "SSL_RSA_WITH_RC4_128_MD5";

        case 5: // '\005'
            return "SSL_RSA_WITH_RC4_128_SHA";

        case 9: // '\t'
            return "SSL_RSA_WITH_DES_CBC_SHA";

        case 10: // '\n'
            return "SSL_RSA_WITH_3DES_EDE_CBC_SHA";

        case 3: // '\003'
            return "SSL_RSA_EXPORT_WITH_RC4_40_MD5";

        case 1: // '\001'
            return "SSL_RSA_WITH_NULL_MD5";

        case 2: // '\002'
            return "SSL_RSA_WITH_NULL_SHA";

        case 26: // '\032'
            return "SSL_DH_anon_WITH_DES_CBC_SHA";

        case 27: // '\033'
            return "SSL_DH_anon_WITH_3DES_EDE_CBC_SHA";

        case 25: // '\031'
            return "SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA";

        case 24: // '\030'
            return "SSL_DH_anon_WITH_RC4_128_MD5";

        case 23: // '\027'
            return "SSL_DH_anon_EXPORT_WITH_RC4_40_MD5";

        case 8: // '\b'
            return "SSL_RSA_EXPORT_WITH_DES40_CBC_SHA";

        case 98: // 'b'
            return "SSL_RSA_EXPORT1024_WITH_DES_CBC_SHA";

        case 100: // 'd'
            return "SSL_RSA_EXPORT1024_WITH_RC4_56_SHA";

        case 18: // '\022'
            return "SSL_DHE_DSS_WITH_DES_CBC_SHA";

        case 16: // '\020'
            return "SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA";

        case 17: // '\021'
            return "SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA";
        }
        return "NO_SUCH_CIPHERSUITE";
    }

    /**
     * Case-sensitive exact match tried in sequence: "SSL_RSA_WITH_NULL_SHA" returns 2, while
     * "ssl_rsa_with_null_sha" falls through to -1.
     */
    public static short getShortValue(String name)
    {
        if(name.equals("SSL_RSA_WITH_RC4_128_MD5"))
            return 4;
        if(name.equals("SSL_RSA_WITH_RC4_128_SHA"))
            return 5;
        if(name.equals("SSL_RSA_WITH_DES_CBC_SHA"))
            return 9;
        if(name.equals("SSL_RSA_WITH_3DES_EDE_CBC_SHA"))
            return 10;
        if(name.equals("SSL_RSA_EXPORT_WITH_RC4_40_MD5"))
            return 3;
        if(name.equals("SSL_RSA_WITH_NULL_MD5"))
            return 1;
        if(name.equals("SSL_RSA_WITH_NULL_SHA"))
            return 2;
        if(name.equals("SSL_DH_anon_WITH_DES_CBC_SHA"))
            return 26;
        if(name.equals("SSL_DH_anon_WITH_3DES_EDE_CBC_SHA"))
            return 27;
        if(name.equals("SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA"))
            return 25;
        if(name.equals("SSL_DH_anon_WITH_RC4_128_MD5"))
            return 24;
        if(name.equals("SSL_DH_anon_EXPORT_WITH_RC4_40_MD5"))
            return 23;
        if(name.equals("SSL_RSA_EXPORT_WITH_DES40_CBC_SHA"))
            return 8;
        if(name.equals("SSL_RSA_EXPORT1024_WITH_DES_CBC_SHA"))
            return 98;
        if(name.equals("SSL_RSA_EXPORT1024_WITH_RC4_56_SHA"))
            return 100;
        if(name.equals("SSL_DHE_DSS_WITH_DES_CBC_SHA"))
            return 18;
        if(name.equals("SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA"))
            return 16;
        // The last pair is folded into a conditional: 17 on a match, otherwise -1, the
        // NO_SUCH_CIPHERSUITE value.
        return (short)(!name.equals("SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA") ? -1 : 17);
    }

    public static final short SSL_RSA_WITH_NULL_MD5 = 1;
    public static final short SSL_RSA_WITH_NULL_SHA = 2;
    public static final short SSL_RSA_EXPORT_WITH_RC4_40_MD5 = 3;
    public static final short SSL_RSA_WITH_RC4_128_MD5 = 4;
    public static final short SSL_RSA_WITH_RC4_128_SHA = 5;
    public static final short SSL_RSA_EXPORT_WITH_DES40_CBC_SHA = 8;
    public static final short SSL_RSA_WITH_DES_CBC_SHA = 9;
    public static final short SSL_RSA_WITH_3DES_EDE_CBC_SHA = 10;
    public static final short SSL_DH_anon_EXPORT_WITH_RC4_40_MD5 = 23;
    public static final short SSL_DH_anon_WITH_RC4_128_MD5 = 24;
    public static final short SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA = 25;
    public static final short SSL_DH_anon_WITH_DES_CBC_SHA = 26;
    public static final short SSL_DH_anon_WITH_3DES_EDE_CBC_SHA = 27;
    public static final short SSL_DHE_DSS_WITH_DES_CBC_SHA = 18;
    public static final short SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA = 16;
    public static final short SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA = 17;
    public static final short SSL_RSA_EXPORT1024_WITH_DES_CBC_SHA = 98;
    public static final short SSL_RSA_EXPORT1024_WITH_RC4_56_SHA = 100;
    /**
     * Returned by getShortValue for unknown names; toString turns it back into
     * "NO_SUCH_CIPHERSUITE".
     */
    public static final short NO_SUCH_CIPHERSUITE = -1;
}
