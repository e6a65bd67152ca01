/*
 * The helper of SSLIOP::ASN_1_CERT (sequence<octet>) as the product's IDL code names it: the
 * empty certificate its readers hand out for a zero length.
 */
package org.omg.SSLIOP;

public final class ASN_1_CERTHelper {
    public static final byte[] EMPTY_LIST = new byte[0];
}
