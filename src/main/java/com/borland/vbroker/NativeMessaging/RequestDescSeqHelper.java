/*
 * Marshals NativeMessaging::RequestDescSeq, a sequence of RequestDesc (which has no members, so
 * only the length goes on the wire), and puts it in and takes it out of an any.
 */
package com.borland.vbroker.NativeMessaging;

public final class RequestDescSeqHelper {
    private static org.omg.CORBA.TypeCode _type;

    public static RequestDesc[] read(org.omg.CORBA.portable.InputStream _input) {
        RequestDesc[] result = new RequestDesc[_input.read_ulong()];
        for (int i = 0; i < result.length; i++)
            result[i] = new RequestDesc();
        return result;
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, RequestDesc[] _value) {
        _output.write_ulong(_value.length);
    }

    public static void insert(org.omg.CORBA.Any a, RequestDesc[] value) {
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
        a.type(type());
        write(out, value);
        a.read_value(out.create_input_stream(), type());
    }

    public static RequestDesc[] extract(org.omg.CORBA.Any a) {
        return read(a.create_input_stream());
    }

    public static synchronized org.omg.CORBA.TypeCode type() {
        if (_type == null) {
            org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
            org.omg.CORBA.TypeCode desc = orb.create_struct_tc("IDL:borland.com/NativeMessaging/RequestDesc:1.0", "RequestDesc",
                                                               new org.omg.CORBA.StructMember[0]);
            _type = orb.create_alias_tc(id(), "RequestDescSeq", orb.create_sequence_tc(0, desc));
        }
        return _type;
    }

    public static String id() {
        return "IDL:borland.com/NativeMessaging/RequestDescSeq:1.0";
    }
}
