/*
 * Marshals the `RunAsIdentity` struct, made of an alias string followed by a GSS token, to and
 * from CORBA streams and `Any` values. The same helper also lazily builds the struct's TypeCode.
 * `read` and `write` must keep the same field order.
 */
package com.borland.security.core;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CSI.GSSTokenHelper;

public final
class RunAsIdentityHelper
{

    private static ORB _orb() { return ORB.init(); }

    private static boolean _inited = false;
    private static boolean _initing = false;
    private static TypeCode _type;
    private static boolean _initializing = false;
    /**
     * Reads the fields in the order `write` emits them: first the alias, then the token.
     */
    public static RunAsIdentity read(InputStream istream)
    {
        RunAsIdentity result = new RunAsIdentity();
        result.alias = istream.read_string();
        result.client_authn_token = GSSTokenHelper.read(istream);
        return result;
    }

    public static void write(OutputStream ostream, RunAsIdentity value)
    {
        ostream.write_string( value.alias);
        GSSTokenHelper.write(ostream, value.client_authn_token);
    }

    public static void insert(Any any, RunAsIdentity value)
    {
        any.insert_Streamable(new RunAsIdentityHolder(value));
    }

    public static RunAsIdentity extract(Any any)
    {
        // A vendor `Any` is unpacked through a streamable holder. Any other `Any` is decoded from
        // its input stream with `read`.
        if(any instanceof com.mivotro.vbroker.CORBA.Any) {
            RunAsIdentityHolder _holder = new RunAsIdentityHolder();
            ((com.mivotro.vbroker.CORBA.Any)any).extract_Streamable(_holder);
            return _holder.value;
        }
        return read(any.create_input_stream());
    }

    public static TypeCode type()
    {
        // The TypeCode is built once, using double-checked locking on the TypeCode class object.
        // If `type()` is re-entered during the build, `_initializing` makes it return a recursive
        // TypeCode for this repository id instead.
        if (_type == null) {
            Class _clazz = typeCodeClass;
            if (_clazz == null) _clazz = typeCodeClass = RunAsIdentityHelper.classForName("org.omg.CORBA.TypeCode");
            synchronized(_clazz) {
                if(_type == null)
                {
                    { if (_initializing) return _orb().create_recursive_tc("IDL:borland.com/core/RunAsIdentity:1.0");
                    _initializing = true;
                    StructMember[] _members = new StructMember[2];
                    _members[0] = new StructMember("alias", _orb().get_primitive_tc(TCKind.tk_string), null);
                    _members[1] = new StructMember("client_authn_token", GSSTokenHelper.type(), null);
                    _type = _orb().create_struct_tc(RunAsIdentityHelper.id(), "RunAsIdentity", _members);
                    _initializing = false; }
                }
            }
        }
        return _type;
    }

    public static String id()
    {
        return "IDL:borland.com/core/RunAsIdentity:1.0";
    }

    /**
     * A missing class is rethrown as `NoClassDefFoundError`, which is unchecked.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } 
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    static Class typeCodeClass = null;
} // class RunAsIdentityHelper
