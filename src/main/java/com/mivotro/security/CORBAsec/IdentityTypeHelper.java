package com.mivotro.security.CORBAsec;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class IdentityTypeHelper {
    // *   1. operator read, write, insert, extract                     *
    // *   2. variable fields representing the IDL type.                *
    // *   3. initialising _type method and other utilitys              *


    // Hold operator for use in ANY operations.
    private static ORB _orb() {
        return ORB.init();

    }

    public static IdentityType read(InputStream input) {
        return IdentityType.from_int(input.read_long());
    }

    public static void write(OutputStream output, IdentityType value) {
        if (null == value)
            throw new BAD_PARAM("Invalid array length");
        output.write_long(value.value());
    }

    public static void insert(Any a, IdentityType t) {
        if (a instanceof com.mivotro.vbroker.CORBA.Any)
            ((com.mivotro.vbroker.CORBA.Any) a).insert_enum(t.value(), type());
        else {
            OutputStream o = a.create_output_stream();
            write(o, t);
            a.read_value(o.create_input_stream(),
                type());
        }
    }

    public static IdentityType extract(Any a) {
        IdentityType r;
        if (a instanceof com.mivotro.vbroker.CORBA.Any) {
            r = IdentityType.from_int(((com.mivotro.vbroker.CORBA.Any) a)
                              .extract_enum(type()));

        } else
            r = read(a.create_input_stream());
        return r;
    }

    private static TypeCode _type;

    private static boolean _initializing;

    // * This function stores the name of the IDL type for this class:      *
    // *   a. as a string to be used by the other static functions          *
    // *   b. as a CORBA.TypeCode object that can be used in Any operations *
    static Class typeCodeClass;

    public static TypeCode type() {
        if (_type == null)
            synchronized (typeCodeClass == null ? typeCodeClass = classForName("org.omg.CORBA.TypeCode")
                                                : typeCodeClass) {
                if (_type == null) {

                    {
                        String _members[] = new String[2];
                        _members[0] = "VB_UserPass";
                        _members[1] = "VB_PublicKey";

                        _type = _orb().create_enum_tc(id(), "IdentityType", _members) ;
                    }
                }
            }
        return _type;
    }

    public static String id() {
        return "IDL:mivotro.com/CORBAsec/IdentityType:1.0";
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            // need to throw a NoClassDefFoundError
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
