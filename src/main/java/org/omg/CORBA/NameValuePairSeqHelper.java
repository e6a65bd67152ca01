/*
 * Marshals a sequence of CORBA::NameValuePair (each its id, then its any), the type the product's
 * IDL code names CORBA::NameValuePairSeq.
 */
package org.omg.CORBA;

public final class NameValuePairSeqHelper {
    private static TypeCode _type;

    public static NameValuePair[] read(org.omg.CORBA.portable.InputStream _input) {
        NameValuePair[] result = new NameValuePair[_input.read_ulong()];
        for (int i = 0; i < result.length; i++)
            result[i] = NameValuePairHelper.read(_input);
        return result;
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, NameValuePair[] _value) {
        _output.write_ulong(_value.length);
        for (int i = 0; i < _value.length; i++)
            NameValuePairHelper.write(_output, _value[i]);
    }

    public static synchronized TypeCode type() {
        if (_type == null) {
            ORB orb = ORB.init();
            _type = orb.create_alias_tc(id(), "NameValuePairSeq", orb.create_sequence_tc(0, NameValuePairHelper.type()));
        }
        return _type;
    }

    public static String id() {
        return "IDL:omg.org/CORBA/NameValuePairSeq:1.0";
    }
}
