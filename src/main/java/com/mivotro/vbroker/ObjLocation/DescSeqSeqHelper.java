/*
 * Marshals ObjLocation::DescSeqSeq, a sequence of DescSeq.
 */
package com.mivotro.vbroker.ObjLocation;

public final class DescSeqSeqHelper {

    public static Desc[][] read(org.omg.CORBA.portable.InputStream _input) {
        Desc[][] result = new Desc[_input.read_ulong()][];
        for (int i = 0; i < result.length; i++)
            result[i] = DescSeqHelper.read(_input);
        return result;
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, Desc[][] _value) {
        _output.write_ulong(_value.length);
        for (int i = 0; i < _value.length; i++)
            DescSeqHelper.write(_output, _value[i]);
    }
}
