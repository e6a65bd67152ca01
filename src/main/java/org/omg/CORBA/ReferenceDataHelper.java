/*
 * TypeCode of CORBA::ReferenceData, the sequence<octet> that names an object to its implementation.
 */
package org.omg.CORBA;

public final class ReferenceDataHelper {
    private static TypeCode _type;

    public static synchronized TypeCode type() {
        if (_type == null)
            _type = ORB.init().create_alias_tc(id(), "ReferenceData", OctetSeqHelper.type());
        return _type;
    }

    public static String id() {
        return "IDL:omg.org/CORBA/ReferenceData:1.0";
    }
}
