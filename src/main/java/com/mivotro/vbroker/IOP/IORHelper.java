/*
 * Marshals IOP::IOR: the type id string, then the sequence of tagged profiles.
 */
package com.mivotro.vbroker.IOP;

public final class IORHelper {
    public static IOR read(org.omg.CORBA.portable.InputStream _input) {
        IOR result = new IOR();
        result.type_id = _input.read_string();
        result.profiles = new TaggedProfile[_input.read_ulong()];
        for (int i = 0; i < result.profiles.length; i++)
            result.profiles[i] = TaggedProfileHelper.read(_input);
        return result;
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, IOR _value) {
        _output.write_string(_value.type_id);
        _output.write_ulong(_value.profiles.length);
        for (int i = 0; i < _value.profiles.length; i++)
            TaggedProfileHelper.write(_output, _value.profiles[i]);
    }
}
