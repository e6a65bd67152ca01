/*
 * TypeCode of the valuetype extension::ActivationImplDef (its state is written by its subclasses).
 */
package com.mivotro.vbroker.extension;

public final class ActivationImplDefHelper {
    private static org.omg.CORBA.TypeCode _type;

    public static synchronized org.omg.CORBA.TypeCode type() {
        if (_type == null)
            _type = org.omg.CORBA.ORB.init().create_value_tc(id(), "ActivationImplDef",
                org.omg.CORBA.VM_NONE.value, null, new org.omg.CORBA.ValueMember[0]);
        return _type;
    }

    public static String id() {
        return "IDL:mivotro.com/extension/ActivationImplDef:1.0";
    }
}
