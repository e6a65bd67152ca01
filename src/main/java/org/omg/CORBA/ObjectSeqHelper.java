/*
 * Marshals an IDL sequence<Object> (CORBA::ObjectSeq): its length, then each reference.
 */
package org.omg.CORBA;

public final class ObjectSeqHelper {

    public static org.omg.CORBA.Object[] read(org.omg.CORBA.portable.InputStream _input) {
        org.omg.CORBA.Object[] result = new org.omg.CORBA.Object[_input.read_ulong()];
        for (int i = 0; i < result.length; i++)
            result[i] = _input.read_Object();
        return result;
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, org.omg.CORBA.Object[] _value) {
        _output.write_ulong(_value.length);
        for (int i = 0; i < _value.length; i++)
            _output.write_Object(_value[i]);
    }
}
