/*
 * Marshals PortableServerExt::BindSupportPolicyValue (an enum: a ulong) and puts it in an any.
 */
package com.mivotro.vbroker.PortableServerExt;

public final class BindSupportPolicyValueHelper {
    private static org.omg.CORBA.TypeCode _type;

    public static void write(org.omg.CORBA.portable.OutputStream _output, BindSupportPolicyValue _value) {
        _output.write_long(_value.value());
    }

    public static void insert(org.omg.CORBA.Any a, BindSupportPolicyValue value) {
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
        a.type(type());
        write(out, value);
        a.read_value(out.create_input_stream(), type());
    }

    public static synchronized org.omg.CORBA.TypeCode type() {
        if (_type == null)
            _type = org.omg.CORBA.ORB.init().create_enum_tc(id(), "BindSupportPolicyValue", new String[] { "BY_INSTANCE" });
        return _type;
    }

    public static String id() {
        return "IDL:mivotro.com/PortableServerExt/BindSupportPolicyValue:1.0";
    }
}
