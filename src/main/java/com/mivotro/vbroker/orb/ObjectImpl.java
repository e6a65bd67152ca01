/*
 * The reference the ORB makes for an IOR when no stub class is at hand: its type is the IOR's
 * type id and its delegate a DelegateImpl holding the IOR.
 */
package com.mivotro.vbroker.orb;

public class ObjectImpl extends com.mivotro.vbroker.CORBA.portable.ObjectImpl {

    public String[] _ids() {
        String typeId = _ior_value().type_id;
        if (typeId == null || typeId.length() == 0)
            typeId = "IDL:omg.org/CORBA/Object:1.0";
        return new String[] { typeId };
    }
}
