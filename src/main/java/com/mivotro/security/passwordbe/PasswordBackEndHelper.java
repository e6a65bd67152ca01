/*
 * Converts generic CORBA object references into typed PasswordBackEnd references and moves them
 * across the wire. The public entry points (bind, read and extract) all end in the private narrow,
 * which either returns the object as it is or wraps its delegate in a new _PasswordBackEndStub.
 * The repository id from id() is used both for the remote _is_a check and for binding by
 * interface. The Class fields and _type are filled lazily on first use and then reused.
 */
package com.mivotro.security.passwordbe;

import com.mivotro.vbroker.CORBA.BindOptions;

import org.omg.CORBA.portable.ObjectImpl;

/**
 * Helper class for the PasswordBackEnd interface.
 * @see com.mivotro.security.passwordbe.PasswordBackEnd
 */

public final class PasswordBackEndHelper {

    /**
     * Checked variant: when obj is not already a local PasswordBackEnd, it asks the object through
     * _is_a whether it supports the interface, which may mean a remote call.
     */
    public static com.mivotro.security.passwordbe.PasswordBackEnd narrow(org.omg.CORBA.Object obj) {
        return narrow(obj, false);
    }

    /**
     * Skips the _is_a check, so a reference of the wrong type is only found out when an operation
     * on the returned stub fails.
     */
    public static com.mivotro.security.passwordbe.PasswordBackEnd unchecked_narrow(org.omg.CORBA.Object obj) {
        return narrow(obj, true);
    }

    /**
     * Decides in this order: null gives null; an object already of the interface type is just
     * cast; a checked narrow of an object that denies the repository id throws BAD_PARAM; anything
     * else gets a new stub.
     */
    private static com.mivotro.security.passwordbe.PasswordBackEnd narrow(org.omg.CORBA.Object obj, boolean unchecked) {
        if (obj == null)
            return null;
        else if (obj instanceof com.mivotro.security.passwordbe.PasswordBackEnd)
            return (com.mivotro.security.passwordbe.PasswordBackEnd) obj;
        else if (!unchecked && !obj._is_a(id()))
            throw new org.omg.CORBA.BAD_PARAM();
        else {
            // The new stub takes over the reference's delegate, so calls on the stub reach the
            // same object as obj; an obj that is not an ObjectImpl fails here with
            // ClassCastException.
            ObjectImpl impl = (ObjectImpl) obj;
            _PasswordBackEndStub stub = new _PasswordBackEndStub();
            stub._set_delegate(impl._get_delegate());
            return (com.mivotro.security.passwordbe.PasswordBackEnd) stub;
        }
    }

    public static com.mivotro.security.passwordbe.PasswordBackEnd bind(org.omg.CORBA.ORB orb) {
        return bind(orb, null, null, null);
    }

    public static com.mivotro.security.passwordbe.PasswordBackEnd bind(org.omg.CORBA.ORB orb, String name) {
        return bind(orb, name, null, null);
    }

    public static com.mivotro.security.passwordbe.PasswordBackEnd bind(org.omg.CORBA.ORB orb,
                                                                       String name,
                                                                       String host,
                                                                       BindOptions options) {
        // Binding needs the vbroker ORB's own bind method, so any other ORB is rejected with
        // BAD_PARAM.
        if (!(orb instanceof com.mivotro.vbroker.CORBA.ORB))
            throw new org.omg.CORBA.BAD_PARAM();
        // The lookup is by this interface's repository id, so the result is narrowed unchecked and
        // no extra _is_a round trip is made.
        org.omg.CORBA.Object ref = ((com.mivotro.vbroker.CORBA.ORB) orb).bind(id(), name, host, options);
        return narrow(ref, true);
    }

    public static com.mivotro.security.passwordbe.PasswordBackEnd bind(org.omg.CORBA.ORB orb, String name, byte[] managerId) {
        return bind(orb, name, managerId, null, null);
    }

    /**
     * This overload binds by name and managerId and does not pass the repository id, yet it still
     * narrows unchecked.
     */
    public static com.mivotro.security.passwordbe.PasswordBackEnd bind(org.omg.CORBA.ORB orb,
                                                                       String name,
                                                                       byte[] managerId,
                                                                       String host,
                                                                       BindOptions options) {
        if (!(orb instanceof com.mivotro.vbroker.CORBA.ORB))
            throw new org.omg.CORBA.BAD_PARAM();
        org.omg.CORBA.Object ref = ((com.mivotro.vbroker.CORBA.ORB) orb).bind(name, managerId, host, options);
        return narrow(ref, true);
    }

    public java.lang.Object read_Object(org.omg.CORBA.portable.InputStream in) {
        return read(in);
    }

    /**
     * Null also fails the instanceof test here, so write_Object rejects null, while the static
     * write accepts it.
     */
    public void write_Object(org.omg.CORBA.portable.OutputStream out, java.lang.Object obj) {
        if (!(obj instanceof com.mivotro.security.passwordbe.PasswordBackEnd))
            throw new org.omg.CORBA.BAD_PARAM();
        write(out, (com.mivotro.security.passwordbe.PasswordBackEnd) obj);
    }

    public String get_id() {
        return id();
    }

    public org.omg.CORBA.TypeCode get_type() {
        return type();
    }

    private static org.omg.CORBA.ORB _orb() {
        return org.omg.CORBA.ORB.init();
    }

    /**
     * Read PasswordBackEnd from a CORBA stream.
     *
     * @param in input stream from which to read
     * @return PasswordBackEnd reference read from stream
     */
    public static com.mivotro.security.passwordbe.PasswordBackEnd read(org.omg.CORBA.portable.InputStream in) {
        // The stub class is loaded by name once and kept in passwordBackEndStubClass; read_Object
        // uses it to build the stub, and the result is narrowed unchecked.
        return narrow(in.read_Object(passwordBackEndStubClass == null
                                     ? (passwordBackEndStubClass = classForName("com.mivotro.security.passwordbe._PasswordBackEndStub"))
                                     : passwordBackEndStubClass),
                      true);
    }

    /**
     * Write a PasswordBackEnd into a CORBA stream.
     *
     * @param out stream into which to write
     * @param passwordBackEnd the reference to write
     */
    public static void write(org.omg.CORBA.portable.OutputStream out, com.mivotro.security.passwordbe.PasswordBackEnd passwordBackEnd) {
        // A null reference passes this check and is written as it is; only a non-null object that
        // is not an ObjectImpl is refused.
        if (passwordBackEnd != null && !(passwordBackEnd instanceof ObjectImpl))
            throw new org.omg.CORBA.BAD_PARAM();
        out.write_Object(passwordBackEnd);
    }

    /**
     * Insert PasswordBackEnd into an Any.
     *
     * @param any the Any into which to insert
     * @param passwordBackEnd the reference to insert
     */
    public static void insert(org.omg.CORBA.Any any, com.mivotro.security.passwordbe.PasswordBackEnd passwordBackEnd) {
        any.insert_Object(passwordBackEnd, type());
    }

    /**
     * Extract a PasswordBackEnd from an Any.
     *
     * @param any the Any from which to extract the reference
     * @return the PasswordBackEnd reference extracted from the Any
     */
    public static com.mivotro.security.passwordbe.PasswordBackEnd extract(org.omg.CORBA.Any any) {
        // Uses the checked narrow, so an Any holding an object of another type gives BAD_PARAM.
        return narrow(any.extract_Object());
    }

    /**
     * Create type descriptor for interface PasswordBackEnd.
     *
     * @return the type code for interface PasswordBackEnd
     */
    public static org.omg.CORBA.TypeCode type() {
        // Double-checked lazy creation: the outer test avoids locking once _type is set, and the
        // inner test, under a lock on the TypeCode Class object, stops two threads from both
        // creating the type code.
        if (_type == null) {
            synchronized (typeCodeClass == null
                          ? (typeCodeClass = classForName("org.omg.CORBA.TypeCode"))
                          : typeCodeClass) {
                if (_type == null)
                    _type = _orb().create_interface_tc(id(), "PasswordBackEnd");
            }
        }
        return _type;
    }

    /**
     * Returns Repository ID of PasswordBackEnd.
     *
     * @return Repository ID of PasswordBackEnd.
     */
    public static String id() {
        return "IDL:mivotro.com/passwordbe/PasswordBackEnd:1.0";
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so callers such as read
     * and type need no throws clause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    private static org.omg.CORBA.TypeCode _type;
    static Class passwordBackEndStubClass;
    static Class typeCodeClass;
}
