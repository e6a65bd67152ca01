/*
 * Turns generic CORBA objects into AccessPolicyManager references and moves such references
 * through streams and Any values as CORBA abstract interfaces. narrow and bind end in the private
 * narrow, which either returns a local implementation as is or wraps the object's delegate in a
 * new stub. read and write need CORBA 2.3 streams, and insert and extract build on them when the
 * Any is not the vendor ORB's own Any type. The TypeCode is built once, on first use, and kept in
 * a static field.
 */
package com.borland.security.csiv2;

import org.omg.CORBA.Any;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class AccessPolicyManagerHelper {
    /**
     * Null until the first type() call, which creates it and keeps it for every later call.
     */
    private static TypeCode _type;

    /**
     * A null argument fails both instanceof tests and throws BAD_PARAM, while the private narrow
     * returns null for null; a CORBA object takes the checked path, which asks the object through
     * _is_a.
     */
    public static AccessPolicyManager narrow(Object value) {
        if (value instanceof AccessPolicyManager)
            return (AccessPolicyManager) value;
        if (value instanceof org.omg.CORBA.Object)
            return narrow((org.omg.CORBA.Object) value, false);

        throw new org.omg.CORBA.BAD_PARAM();
    }

    public static AccessPolicyManager unchecked_narrow(
            org.omg.CORBA.Object value) {
        return narrow(value, true);
    }

    private static AccessPolicyManager narrow(
            org.omg.CORBA.Object value,
            boolean unchecked) {
        if (value == null)
            return null;
        
        if (value instanceof AccessPolicyManager)
            return (AccessPolicyManager) value;

        // In checked mode the object is asked whether it supports id(), which may be a remote
        // call; unchecked mode takes the caller's word for the type.
        if (!unchecked && !value._is_a(id()))
            throw new org.omg.CORBA.BAD_PARAM();

        // The cast requires an ObjectImpl; any other org.omg.CORBA.Object implementation fails
        // here with ClassCastException.
        org.omg.CORBA.portable.ObjectImpl obj =
                (org.omg.CORBA.portable.ObjectImpl) value;
        _AccessPolicyManagerStub s = new _AccessPolicyManagerStub();
        // The new stub shares the original object's delegate, so both refer to the same target.
        s._set_delegate(obj._get_delegate());

        return s;
    }

    public static AccessPolicyManager bind(org.omg.CORBA.ORB orb) {
        return bind(orb, null, null, null);
    }

    public static AccessPolicyManager bind(
            org.omg.CORBA.ORB orb,
            String host) {
        return bind(orb, host, null, null);
    }

    /**
     * Binding works only through the vendor ORB type; the bound object was looked up by this
     * interface's ID, so it is narrowed unchecked.
     */
    public static AccessPolicyManager bind(
            org.omg.CORBA.ORB orb,
            String host,
            String adapterName,
            com.mivotro.vbroker.CORBA.BindOptions options) {
        if (orb instanceof com.mivotro.vbroker.CORBA.ORB)
            return narrow(((com.mivotro.vbroker.CORBA.ORB) orb).bind(id(),
                    host, adapterName, options), true);
        throw new org.omg.CORBA.BAD_PARAM();
    }

    public static AccessPolicyManager bind(
            org.omg.CORBA.ORB orb,
            String host,
            byte objectKey[]) {
        return bind(orb, host, objectKey, null, null);
    }

    /**
     * Binds by object key instead of by repository ID; any other ORB type gets BAD_PARAM.
     */
    public static AccessPolicyManager bind(
            org.omg.CORBA.ORB orb,
            String host,
            byte objectKey[],
            String adapterName,
            com.mivotro.vbroker.CORBA.BindOptions options) {
        if (orb instanceof com.mivotro.vbroker.CORBA.ORB)
            return narrow(((com.mivotro.vbroker.CORBA.ORB) orb).bind(host,
                    objectKey, adapterName, options), true);
        throw new org.omg.CORBA.BAD_PARAM();
    }

    public java.lang.Object read_Object(InputStream stream) {
        return read(stream);
    }

    /**
     * Null and any value that is not an AccessPolicyManager are rejected with BAD_PARAM.
     */
    public void write_Object(OutputStream stream, java.lang.Object value) {
        if (value instanceof AccessPolicyManager)
            write(stream, (AccessPolicyManager) value);
        else
            throw new org.omg.CORBA.BAD_PARAM();
    }

    public String get_id() {
        return id();
    }

    public TypeCode get_type() {
        return type();
    }

    private static org.omg.CORBA.ORB _orb() {
        return org.omg.CORBA.ORB.init();
    }

    public static AccessPolicyManager read(InputStream inp) {
        // Abstract interface encoding exists only on CORBA 2.3 streams, so other stream types are
        // refused before reading.
        if (!(inp instanceof org.omg.CORBA_2_3.portable.InputStream))
            throw new org.omg.CORBA.BAD_PARAM();
        java.lang.Object obj =
                ((org.omg.CORBA_2_3.portable.InputStream) inp).read_abstract_interface();
        // An abstract interface arrives either as an object reference, narrowed here without
        // _is_a, or as a value that must already implement the interface; anything else is a
        // MARSHAL error.
        if (obj instanceof org.omg.CORBA.portable.ObjectImpl)
            return narrow((org.omg.CORBA.Object) obj, true);
        if (obj instanceof AccessPolicyManager)
            return (AccessPolicyManager) obj;
        throw new org.omg.CORBA.MARSHAL();
    }

    public static void write(OutputStream out, AccessPolicyManager value) {
        if (!(out instanceof org.omg.CORBA_2_3.portable.OutputStream))
            throw new org.omg.CORBA.BAD_PARAM();
        ((org.omg.CORBA_2_3.portable.OutputStream) out).write_abstract_interface(value);
    }

    public static void insert(Any a, AccessPolicyManager value) {
        if (a instanceof com.mivotro.vbroker.CORBA.Any)
            ((com.mivotro.vbroker.CORBA.Any) a).insert_Abstract(value, type());
        else {
            // Outside the vendor Any, the value is written to a temporary stream and read back
            // into the Any under this interface's TypeCode.
            OutputStream o = a.create_output_stream();
            write(o, value);
            a.read_value(o.create_input_stream(), type());
        }
    }

    public static AccessPolicyManager extract(Any a) {
        java.lang.Object obj = null;
        if (a instanceof com.mivotro.vbroker.CORBA.Any)
            obj = ((com.mivotro.vbroker.CORBA.Any) a).extract_Abstract();
        else
            obj = read(a.create_input_stream());

        AccessPolicyManager value = null;
        // Unlike read, references here go through the checked public narrow, so _is_a is
        // consulted; a null extracted value throws BAD_PARAM.
        if (obj instanceof org.omg.CORBA.portable.ObjectImpl)
            value = narrow((org.omg.CORBA.Object) obj);
        else if (obj instanceof AccessPolicyManager)
            value = (AccessPolicyManager) obj;
        else
            throw new org.omg.CORBA.BAD_PARAM();

        return value;
    }

    private static boolean _initializing;

    public static TypeCode type() {
        // Double-checked creation: the second null test inside the lock keeps two threads from
        // both creating the TypeCode. The lock is the TypeCode Class object, loaded once and kept
        // in typeCodeClass.
        if (_type == null) {
            Class manager = typeCodeClass == null
                ? (typeCodeClass = classForName("org.omg.CORBA.TypeCode"))
                : typeCodeClass;
            synchronized (manager) {
                if (_type == null)
                    _type = _orb().create_abstract_interface_tc(id(),
                            "AccessPolicyManager");
            }
        }
        return _type;
    }

    /**
     * This repository ID is used by checked narrowing, by bind and by the TypeCode.
     */
    public static String id() {
        return "IDL:borland.com/csiv2/AccessPolicyManager:1.0";
    }

    static Class typeCodeClass;
  
  /**
   * Turns the checked ClassNotFoundException into an error, so type() declares no checked
   * exception.
   */
  static Class classForName(String className) {
      try {
          return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }
  
}
