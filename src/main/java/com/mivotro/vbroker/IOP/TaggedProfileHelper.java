/*
 * Marshals IOP::TaggedProfile: the ulong tag, then the octet sequence.
 */
package com.mivotro.vbroker.IOP;

public final class TaggedProfileHelper {
    private static org.omg.CORBA.TypeCode _type;

    public static TaggedProfile read(org.omg.CORBA.portable.InputStream _input) {
        TaggedProfile result = new TaggedProfile();
        result.tag = _input.read_ulong();
        result.profile_data = org.omg.CORBA.OctetSequenceHelper.read(_input);
        return result;
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, TaggedProfile _value) {
        _output.write_ulong(_value.tag);
        org.omg.CORBA.OctetSequenceHelper.write(_output, _value.profile_data);
    }

    public static TaggedProfile extract(org.omg.CORBA.Any a) {
        return read(a.create_input_stream());
    }

    public static synchronized org.omg.CORBA.TypeCode type() {
        if (_type == null) {
            org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
            org.omg.CORBA.StructMember[] members = {
                new org.omg.CORBA.StructMember("tag", orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_ulong), null),
                new org.omg.CORBA.StructMember("profile_data", org.omg.CORBA.OctetSequenceHelper.type(), null)
            };
            _type = orb.create_struct_tc(id(), "TaggedProfile", members);
        }
        return _type;
    }

    public static String id() {
        return "IDL:mivotro.com/IOP/TaggedProfile:1.0";
    }
}
