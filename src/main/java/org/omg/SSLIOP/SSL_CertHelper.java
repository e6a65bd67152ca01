/*
 * The helper of SSLIOP::SSL_Cert (sequence<ASN_1_CERT>, a certificate chain of DER encodings) as
 * the product's IDL code names it.
 */
package org.omg.SSLIOP;

public final class SSL_CertHelper {

    public static byte[][] read(org.omg.CORBA.portable.InputStream _input) {
        int length = _input.read_ulong();
        byte[][] result = new byte[length][];
        for (int i = 0; i < length; i++) {
            int size = _input.read_ulong();
            result[i] = size == 0 ? ASN_1_CERTHelper.EMPTY_LIST : new byte[size];
            _input.read_octet_array(result[i], 0, size);
        }
        return result;
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, byte[][] _value) {
        _output.write_ulong(_value.length);
        for (int i = 0; i < _value.length; i++) {
            _output.write_ulong(_value[i].length);
            _output.write_octet_array(_value[i], 0, _value[i].length);
        }
    }
}
