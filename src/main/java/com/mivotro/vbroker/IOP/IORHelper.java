/*
 * Marshals IOP::IOR: the type id string, then the sequence of tagged profiles.
 */
package com.mivotro.vbroker.IOP;

public final class IORHelper {
    private static org.omg.CORBA.TypeCode _type;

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

    public static synchronized org.omg.CORBA.TypeCode type() {
        if (_type == null) {
            org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
            org.omg.CORBA.StructMember[] members = {
                new org.omg.CORBA.StructMember("type_id", orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_string), null),
                new org.omg.CORBA.StructMember("profiles", orb.create_sequence_tc(0, TaggedProfileHelper.type()), null)
            };
            _type = orb.create_struct_tc(id(), "IOR", members);
        }
        return _type;
    }

    public static String id() {
        return "IDL:mivotro.com/IOP/IOR:1.0";
    }
}
