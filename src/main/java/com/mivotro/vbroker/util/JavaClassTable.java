/*
 * Holds shared Class references and prebuilt TypeCode constants. Static fields initialize in
 * textual order during class loading: the ORB first, then primitive and alias type codes, then
 * reflection argument arrays and the public Class constants. Each of those constants also stores
 * its class in a package-private cache field declared further down. Classes that may be absent
 * stay null and are filled only by the static block at the end (local interface classes) or by an
 * explicit call to init (custom value and EJB classes).
 */
package com.mivotro.vbroker.util;

import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;

public class JavaClassTable {

    // Loads optional classes that may be missing at runtime
    public static final void init() {
        try {
            // Tried in its own block so that its absence does not stop the EJB lookups below.
            _customValue = Class.forName("org.omg.CORBA.portable.CustomValue");
        } catch (ClassNotFoundException e) {
            // class not available
        }
        try {
            // All five EJB classes share one block; if EJBLocalObject is missing, _ejbObject and
            // _ejbHome remain set while the local and bean fields stay null.
            _ejbObject = Class.forName("javax.ejb.EJBObject");
            _ejbHome = Class.forName("javax.ejb.EJBHome");
            _ejbLocalObject = Class.forName("javax.ejb.EJBLocalObject");
            _ejbLocalHome = Class.forName("javax.ejb.EJBLocalHome");
            _enterpriseBean = Class.forName("javax.ejb.EnterpriseBean");
        } catch (ClassNotFoundException e1) {
            // EJB classes not available
        }
    }

    /**
     * Uses the no-argument ORB.init, so every type code below comes from that one ORB; it must
     * stay above them because static fields initialize in order.
     */
    final static ORB orb = org.omg.CORBA.ORB.init();
    final static TypeCode _longTc = orb.get_primitive_tc(TCKind.tk_long);
    final static TypeCode _shortTc = orb.get_primitive_tc(TCKind.tk_short);
    final static TypeCode _longlongTc = orb.get_primitive_tc(TCKind.tk_longlong);
    final static TypeCode _floatTc = orb.get_primitive_tc(TCKind.tk_float);
    final static TypeCode _doubleTc = orb.get_primitive_tc(TCKind.tk_double);
    final static TypeCode _booleanTc = orb.get_primitive_tc(TCKind.tk_boolean);
    final static TypeCode _octetTc = orb.get_primitive_tc(TCKind.tk_octet);
    final static TypeCode _charTc = orb.get_primitive_tc(TCKind.tk_char);
    final static TypeCode _wcharTc = orb.get_primitive_tc(TCKind.tk_wchar);
    final static TypeCode _nullTc = orb.get_primitive_tc(TCKind.tk_null);
    final static TypeCode _anyTc = orb.get_primitive_tc(TCKind.tk_any);
    final static TypeCode _typeCodeTc = orb.get_primitive_tc(TCKind.tk_TypeCode);

    // Special ones
    final static TypeCode _objectTc = orb.create_alias_tc("IDL:java/lang/Object:1.0", "Object", _anyTc);
    /**
     * Object, Serializable and Externalizable are aliases of any under Java repository ids, so
     * they carry distinct ids and names while holding any values.
     */
    final static TypeCode _serializableTc = orb.create_alias_tc("IDL:java/io/Serializable:1.0", "Serializable", _anyTc);
    final static TypeCode _externalizableTc = orb.create_alias_tc("IDL:java/io/Externalizable:1.0", "Externalizable", _anyTc);
    final static TypeCode _corbaObjectTc = orb.get_primitive_tc(TCKind.tk_objref);
    /**
     * Strings map to a value box of wstring named WStringValue.
     */
    final static TypeCode _stringTc = orb.create_value_box_tc("IDL:omg.org/CORBA/WStringValue:1.0", "WStringValue", orb.get_primitive_tc(TCKind.tk_wstring));
    /**
     * An alias over the object reference type code, which relies on _corbaObjectTc having been
     * initialized on the line above.
     */
    final static TypeCode _remoteTc = orb.create_alias_tc("IDL:java/rmi/Remote:1.0", "Remote", _corbaObjectTc);

    // Args
    static Class classForName(String name) {
        // Turns ClassNotFoundException into NoClassDefFoundError; thrown while the static fields
        // are initializing, it fails initialization of this class.
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * The cache fields are read here before their declarations. As static fields with no
     * initializer they are still null, so each ternary always loads the class and stores it in the
     * cache field, which keeps that value because its declaration assigns nothing.
     */
    final static Class[] writeObjectArgs = new Class[]{JavaClassTable.objectOutputStreamClass == null ? (objectOutputStreamClass = classForName("java.io.ObjectOutputStream")) : JavaClassTable.objectOutputStreamClass};
    final static Class[] readObjectArgs = new Class[]{JavaClassTable.objectInputStreamClass == null ? (objectInputStreamClass = classForName("java.io.ObjectInputStream")) : JavaClassTable.objectInputStreamClass};

    final static Class[] writeExternalArgs = new Class[]{JavaClassTable.objectOutputClass == null ? (objectOutputClass = classForName("java.io.ObjectOutput")) : JavaClassTable.objectOutputClass};
    final static Class[] readExternalArgs = new Class[]{JavaClassTable.objectInputClass == null ? (objectInputClass = classForName("java.io.ObjectInput")) : JavaClassTable.objectInputClass};

    /**
     * Empty parameter type arrays, for looking up methods that take no arguments.
     */
    final static Class[] readResolveArgs = new Class[0];
    final static Class[] writeReplaceArgs = new Class[0];


    // A few special ones
    public final static Class _object = JavaClassTable.objectClass == null ? (objectClass = classForName("java.lang.Object")) : JavaClassTable.objectClass;
    public final static Class _externalizable = JavaClassTable.externalizableClass == null ? (externalizableClass = classForName("java.io.Externalizable")) : JavaClassTable.externalizableClass;
    public final static Class _serializable = JavaClassTable.serializableClass == null ? (serializableClass = classForName("java.io.Serializable")) : JavaClassTable.serializableClass;
    public final static Class _idlEntity = JavaClassTable.idlEntityClass == null ? (idlEntityClass = classForName("org.omg.CORBA.portable.IDLEntity")) : JavaClassTable.idlEntityClass;
    public final static Class _stringClass = JavaClassTable.stringClass == null ? (stringClass = classForName("java.lang.String")) : JavaClassTable.stringClass;
    public final static Class _rmiRemote = JavaClassTable.remoteClass == null ? (remoteClass = classForName("java.rmi.Remote")) : JavaClassTable.remoteClass;
    public final static Class _rmiRemoteException = JavaClassTable.remoteExceptionClass == null ? (remoteExceptionClass = classForName("java.rmi.RemoteException")) : JavaClassTable.remoteExceptionClass;
    public final static Class _rmiRemoteObject = JavaClassTable.portableRemoteObjectClass == null ? (portableRemoteObjectClass = classForName("javax.rmi.PortableRemoteObject")) : JavaClassTable.portableRemoteObjectClass;
    public final static Class _systemException = JavaClassTable.systemExceptionClass == null ? (systemExceptionClass = classForName("org.omg.CORBA.SystemException")) : JavaClassTable.systemExceptionClass;
    public final static Class _userException = JavaClassTable.userExceptionClass == null ? (userExceptionClass = classForName("org.omg.CORBA.UserException")) : JavaClassTable.userExceptionClass;
    public final static Class _runtimeException = JavaClassTable.runtimeExceptionClass == null ? (runtimeExceptionClass = classForName("java.lang.RuntimeException")) : JavaClassTable.runtimeExceptionClass;
    public final static Class _IOException = JavaClassTable.ioExceptionClass == null ? (ioExceptionClass = classForName("java.io.IOException")) : JavaClassTable.ioExceptionClass;
    public final static Class _Exception = JavaClassTable.exceptionClass == null ? (exceptionClass = classForName("java.lang.Exception")) : JavaClassTable.exceptionClass;
    public final static Class _Throwable = JavaClassTable.throwableClass == null ? (throwableClass = classForName("java.lang.Throwable")) : JavaClassTable.throwableClass;

    public final static Class _corbaObject = JavaClassTable.corbaObjectClass == null ? (corbaObjectClass = classForName("org.omg.CORBA.Object")) : JavaClassTable.corbaObjectClass;
    /**
     * Not final, so the static block at the end can fill these when the local interface classes
     * exist; otherwise they stay null.
     */
    public static Class _corbaLocalInterface = null;
    public static Class _corbaLocalObject = null;
    public final static Class _any = JavaClassTable.anyClass == null ? (anyClass = classForName("org.omg.CORBA.Any")) : JavaClassTable.anyClass;
    public final static Class _typecodeClass = JavaClassTable.typeCodeClass == null ? (typeCodeClass = classForName("org.omg.CORBA.TypeCode")) : JavaClassTable.typeCodeClass;
    public final static Class _classClass = JavaClassTable.classClass == null ? (classClass = classForName("java.lang.Class")) : JavaClassTable.classClass;
    public final static Class _classDesc = JavaClassTable.classDescClass == null ? (classDescClass = classForName("javax.rmi.CORBA.ClassDesc")) : JavaClassTable.classDescClass;
    public final static Class _corbaValue = JavaClassTable.valueBaseClass == null ? (valueBaseClass = classForName("org.omg.CORBA.portable.ValueBase")) : JavaClassTable.valueBaseClass;
    public final static Class _streamableValue = JavaClassTable.streamableValueClass == null ? (streamableValueClass = classForName("org.omg.CORBA.portable.StreamableValue")) : JavaClassTable.streamableValueClass;

    /**
     * Null until init runs and finds the class.
     */
    public static Class _customValue = null;
    public static Class _ejbLocalObject = null;
    public static Class _ejbLocalHome = null;
    public static Class _ejbObject = null;
    public static Class _ejbHome = null;
    public static Class _enterpriseBean = null;

    // Cache of some classes
    static Class objectOutputStreamClass;
    /**
     * Filled as side effects of the public constant initializers above, so after class
     * initialization each one holds the same Class as its matching public field.
     */
    static Class objectInputStreamClass;
    static Class objectOutputClass;
    static Class objectInputClass;
    static Class objectClass;
    static Class externalizableClass;
    static Class serializableClass;
    static Class idlEntityClass;
    static Class stringClass;
    static Class remoteClass;
    static Class remoteExceptionClass;
    static Class portableRemoteObjectClass;
    static Class systemExceptionClass;
    static Class userExceptionClass;
    static Class runtimeExceptionClass;
    static Class ioExceptionClass;
    static Class exceptionClass;
    static Class throwableClass;
    static Class corbaObjectClass;
    static Class anyClass;
    static Class typeCodeClass;
    static Class classClass;
    static Class classDescClass;
    static Class valueBaseClass;
    static Class streamableValueClass;

    static {
        // Runs after all field initializers; if LocalInterface loads but LocalObject does not,
        // only _corbaLocalInterface is set.
        try {
            _corbaLocalInterface = Class.forName("org.omg.CORBA.LocalInterface");
            _corbaLocalObject = Class.forName("org.omg.CORBA.LocalObject");
        } catch (ClassNotFoundException e) {
            // local interface classes not available
        }
    }
}
