/*
 * Stand-in for the helper of OMG Firewall::ProxyMode (an enum).
 */
package org.omg.Firewall;

public final class ProxyModeHelper {
    private static org.omg.CORBA.TypeCode _type;

    public static void insert(org.omg.CORBA.Any a, ProxyMode that) {
        a.type(type());
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
        write(out, that);
        a.read_value(out.create_input_stream(), type());
    }

    public static synchronized org.omg.CORBA.TypeCode type() {
        if (_type == null)
            _type = org.omg.CORBA.ORB.init().create_enum_tc(id(), "ProxyMode", new String[] { "NORMAL", "PASSTHRU" });
        return _type;
    }

    public static String id() {
        return "IDL:omg.org/Firewall/ProxyMode:1.0";
    }

    public static ProxyMode read(org.omg.CORBA.portable.InputStream in) {
        return ProxyMode.from_int(in.read_ulong());
    }

    public static void write(org.omg.CORBA.portable.OutputStream out, ProxyMode value) {
        out.write_ulong(value.value());
    }
}
