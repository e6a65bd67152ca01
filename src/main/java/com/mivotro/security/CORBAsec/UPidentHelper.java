/*
 * Marshals UPident structs. read and write stream the username, the password and the primary
 * groups in that fixed order, and insert and extract move values into and out of an Any through
 * UPidentHolder. type lazily builds the struct's TypeCode from the member helpers' TypeCodes.
 */
package com.mivotro.security.CORBAsec;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final
class UPidentHelper
{
    private static boolean _inited = false;
    private static boolean _initing = false;
    private static TypeCode _type;

    /**
     * Each call uses the no-argument ORB.init singleton, which is enough for building TypeCodes.
     */
    private static org.omg.CORBA.ORB _orb() { 
      return ORB.init(); 
    }

    /**
     * Field order must mirror write exactly, because the stream carries no member names.
     */
    public static UPident read(InputStream istream) {
        UPident value = new UPident();
        value.username = com.mivotro.security.CORBAsec.UserHelper.read(istream);
        value.password = com.mivotro.security.CORBAsec.PassHelper.read(istream);
        value.primaryGroups = com.mivotro.security.CORBAsec.GroupsHelper.read(istream);
        return value;
    }

    public static void write(OutputStream ostream, UPident value) {
        com.mivotro.security.CORBAsec.UserHelper.write(ostream,value.username);
        com.mivotro.security.CORBAsec.PassHelper.write(ostream,value.password);
        com.mivotro.security.CORBAsec.GroupsHelper.write(ostream,value.primaryGroups);
    }

    public static void insert(Any any, UPident s) {
        any.insert_Streamable(new UPidentHolder(s));
    }

    public static UPident extract(Any any) { 
        // The broker's own Any fills the holder directly, while any other Any is read back from
        // its input stream.
        if ( any instanceof com.mivotro.vbroker.CORBA.Any) { 
           UPidentHolder extractedHolder = new UPidentHolder();
           ((com.mivotro.vbroker.CORBA.Any)any).extract_Streamable(extractedHolder);
           return extractedHolder.value;
        }
        return read(any.create_input_stream());
    }

    /**
     * Set while the TypeCode is being built, so that a re-entrant call on the same thread, which
     * already holds the lock, gets a recursive TypeCode instead of looping.
     */
    private static boolean _initializing;
    public static TypeCode type() {
        if (_type == null) {
            // Double-checked locking on the TypeCode class means only the first caller builds the
            // code, and others wait and then find _type set.
            synchronized (org.omg.CORBA.TypeCode.class) {
                if (_type == null) {
                    if (_initializing) {
                       return _orb().create_recursive_tc(id());
                    }
                    _initializing = true;
                    org.omg.CORBA.StructMember[] _members = new org.omg.CORBA.StructMember[3];
                    org.omg.CORBA.TypeCode _tcOf_members;
                    _tcOf_members = com.mivotro.security.CORBAsec.UserHelper.type();
                    _members[0] = new org.omg.CORBA.StructMember("username", _tcOf_members, null);
                    _tcOf_members = com.mivotro.security.CORBAsec.PassHelper.type();
                    _members[1] = new org.omg.CORBA.StructMember("password", _tcOf_members, null);
                    _tcOf_members = com.mivotro.security.CORBAsec.GroupsHelper.type();
                    _members[2] = new org.omg.CORBA.StructMember("primaryGroups", _tcOf_members, null);
                    // The struct TypeCode combines the repository id, the name UPident and the
                    // three members in wire order.
                    _type = _orb().create_struct_tc(id(),"UPident",_members);
                    _initializing = false;
                }
            }
        }
        return _type;
    }

    public static String id() {
        // Repository id shared by the TypeCode and by any recursive reference to it.
        return "IDL:mivotro.com/CORBAsec/UPident:1.0";
    }
}
