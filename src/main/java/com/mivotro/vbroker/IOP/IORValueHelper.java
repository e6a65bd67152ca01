/*
 * Marshals the IORValue valuetype.
 */
package com.mivotro.vbroker.IOP;

public final class IORValueHelper {
    private static org.omg.CORBA.TypeCode _type;

    public static IORValue read(org.omg.CORBA.portable.InputStream _input) {
        return (IORValue) ((org.omg.CORBA_2_3.portable.InputStream) _input).read_value(id());
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, IORValue _value) {
        ((org.omg.CORBA_2_3.portable.OutputStream) _output).write_value(_value, id());
    }

    public static synchronized org.omg.CORBA.TypeCode type() {
        if (_type == null) {
            org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
            org.omg.CORBA.ValueMember[] members = {
                new org.omg.CORBA.ValueMember("type_id", "", id(), "", orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_string), null, org.omg.CORBA.PUBLIC_MEMBER.value),
                new org.omg.CORBA.ValueMember("profiles", "", id(), "", ProfileValueSeqHelper.type(), null, org.omg.CORBA.PUBLIC_MEMBER.value)
            };
            _type = orb.create_value_tc(id(), "IORValue", org.omg.CORBA.VM_NONE.value, null, members);
        }
        return _type;
    }

    public static String id() {
        return "IDL:mivotro.com/IOP/IORValue:1.0";
    }
}
