/*
 * Marshals extension::Policy, the activation policy of a CreationImplDef, as an unsigned long
 * (how an enum travels).
 */
package com.mivotro.vbroker.extension;

final class PolicyHelper {
    private static org.omg.CORBA.TypeCode _type;

    static synchronized org.omg.CORBA.TypeCode type() {
        if (_type == null)
            _type = org.omg.CORBA.ORB.init().create_alias_tc("IDL:mivotro.com/extension/Policy:1.0", "Policy",
                org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_ulong));
        return _type;
    }

    static int read(org.omg.CORBA.portable.InputStream input) {
        return input.read_ulong();
    }

    static void write(org.omg.CORBA.portable.OutputStream output, int value) {
        output.write_ulong(value);
    }
}
