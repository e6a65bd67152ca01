/*
 * Marshals ObjLocation::ObjSeqSeq, a sequence of CORBA::ObjectSeq.
 */
package com.mivotro.vbroker.ObjLocation;

import org.omg.CORBA.ObjectSeqHelper;

public final class ObjSeqSeqHelper {

    public static org.omg.CORBA.Object[][] read(org.omg.CORBA.portable.InputStream _input) {
        org.omg.CORBA.Object[][] result = new org.omg.CORBA.Object[_input.read_ulong()][];
        for (int i = 0; i < result.length; i++)
            result[i] = ObjectSeqHelper.read(_input);
        return result;
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, org.omg.CORBA.Object[][] _value) {
        _output.write_ulong(_value.length);
        for (int i = 0; i < _value.length; i++)
            ObjectSeqHelper.write(_output, _value[i]);
    }
}
