/*
 * Marshals ObjLocation::DescSeq, a sequence of Desc: reference, repository id, instance name, host.
 */
package com.mivotro.vbroker.ObjLocation;

public final class DescSeqHelper {

    public static Desc[] read(org.omg.CORBA.portable.InputStream _input) {
        Desc[] result = new Desc[_input.read_ulong()];
        for (int i = 0; i < result.length; i++)
            result[i] = new Desc(_input.read_Object(), _input.read_string(), _input.read_string(), _input.read_string());
        return result;
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, Desc[] _value) {
        _output.write_ulong(_value.length);
        for (int i = 0; i < _value.length; i++) {
            _output.write_Object(_value[i].ref);
            _output.write_string(_value[i].repository_id);
            _output.write_string(_value[i].instance_name);
            _output.write_string(_value[i].host_name);
        }
    }
}
