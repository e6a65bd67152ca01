package com.mivotro.security.CORBAsec;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.SSLIOP.ASN_1_CERTHelper;

public final class IdentityHelper {
    private static boolean _inited = false, _initing = false;
    // *   1. operator read, write, insert, extract                     *
    // *   2. variable fields representing the IDL type.                *
    // *   3. initialising _type method and other utilitys              *


    // Hold operator for use in ANY operations.
    private static ORB _orb() {
        return ORB.init();
    }

    public static Identity read(InputStream input) {
        Identity anIdentity = new Identity();

        anIdentity.type = IdentityTypeHelper.read(input);

        int tmpIdentityData2_ = input.read_long();
        if (tmpIdentityData2_ < 0)
            throw new MARSHAL("Invalid sequence length: " + tmpIdentityData2_);
        if (tmpIdentityData2_ != 0) {
            anIdentity.identityData = new byte[tmpIdentityData2_];
            input.read_octet_array(anIdentity.identityData, 0, tmpIdentityData2_);
        } else
            anIdentity.identityData = ASN_1_CERTHelper.EMPTY_LIST;

        return anIdentity;
    }

    public static void write(OutputStream output, Identity value) {
        IdentityTypeHelper.write(output, value.type);

        if (null == value.identityData)
            throw new BAD_PARAM("Null parameter");
        output.write_long(value.identityData.length);
        output.write_octet_array(value.identityData, 0, value.identityData.length);
    }

    public static void insert(Any a, Identity t) {
        a.insert_Streamable(new IdentityHolder(t));
    }

    public static Identity extract(Any a) {
        if (a instanceof com.mivotro.vbroker.CORBA.Any) {
            IdentityHolder holder = new IdentityHolder();
            ((com.mivotro.vbroker.CORBA.Any) a).extract_Streamable(holder);
            return holder.value;
        } else
            return read(a.create_input_stream());
    }

    private static TypeCode _type;

    // * This function stores the name of the IDL type for this class:      *
    // *   a. as a string to be used by the other static functions          *
    // *   b. as a CORBA.TypeCode object that can be used in Any operations *
    static Class typeCodeClass;

    private static boolean _initializing ;


    public static TypeCode type() {
        if (_type == null)
            synchronized (typeCodeClass == null ? typeCodeClass = classForName("org.omg.CORBA.TypeCode")
                                                : typeCodeClass) {
                if (_type == null) {

                    if (_initializing)
                        // an internal request for a TypeCode, because Attribute 'type'
                        return _orb().create_recursive_tc(id());

                    _initializing = true;
                    {

                        StructMember _members[] = new StructMember[2];
                        _members[0] = new StructMember("type", IdentityTypeHelper.type(), null) ;
                        _members[1] = new StructMember("identityData", _orb().create_sequence_tc(0, _orb().get_primitive_tc(
                            TCKind.tk_octet)), null) ;

                        _type = _orb().create_struct_tc(id(), "Identity", _members) ;

                    }
                    _initializing = false;
                }

            }
        return _type;
    }

    public static String id() {
        return "IDL:mivotro.com/CORBAsec/Identity:1.0";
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
