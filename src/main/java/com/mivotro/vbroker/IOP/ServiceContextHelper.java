/*
 * Marshals IOP::ServiceContext: the ulong context_id, then the octet sequence.
 */
package com.mivotro.vbroker.IOP;

public final class ServiceContextHelper {
    private static org.omg.CORBA.TypeCode _type;

    public static ServiceContext read(org.omg.CORBA.portable.InputStream _input) {
        ServiceContext result = new ServiceContext();
        result.context_id = _input.read_ulong();
        result.context_data = org.omg.CORBA.OctetSequenceHelper.read(_input);
        return result;
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, ServiceContext _value) {
        _output.write_ulong(_value.context_id);
        org.omg.CORBA.OctetSequenceHelper.write(_output, _value.context_data);
    }

    public static synchronized org.omg.CORBA.TypeCode type() {
        if (_type == null) {
            org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
            org.omg.CORBA.StructMember[] members = {
                new org.omg.CORBA.StructMember("context_id", orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_ulong), null),
                new org.omg.CORBA.StructMember("context_data", org.omg.CORBA.OctetSequenceHelper.type(), null)
            };
            _type = orb.create_struct_tc(id(), "ServiceContext", members);
        }
        return _type;
    }

    public static String id() {
        return "IDL:mivotro.com/IOP/ServiceContext:1.0";
    }
}
