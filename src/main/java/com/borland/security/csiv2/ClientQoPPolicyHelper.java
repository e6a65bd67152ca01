/*
 * Static helpers for the local ClientQoPPolicy interface: narrowing, putting it in and taking it
 * out of an Any, and a TypeCode built on first use. The object is local, so every read and write
 * path throws MARSHAL instead of encoding anything, and values move only as object references
 * inside an Any.
 */
package com.borland.security.csiv2;

import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;

final public class ClientQoPPolicyHelper {


    /**
     * A null reference narrows to null, and any object that is not already a ClientQoPPolicy is
     * rejected with BAD_PARAM rather than converted.
     */
    public static ClientQoPPolicy narrow(org.omg.CORBA.Object obj) {
        if (obj == null)
            return null;
        if (obj instanceof ClientQoPPolicy)
            return (ClientQoPPolicy) obj;
        else
            throw new org.omg.CORBA.BAD_PARAM();
    }

    public java.lang.Object read_Object(org.omg.CORBA.portable.InputStream i) {
        // Minor code 4 with COMPLETED_NO reports that nothing was sent; the static read and write
        // below fail the same way.
        throw new org.omg.CORBA.MARSHAL("Local object can\'t be marshaled!",
                                            4,
                                            org.omg.CORBA.CompletionStatus.COMPLETED_NO);
    }

    public void write_Object(org.omg.CORBA.portable.OutputStream _ds,
                             java.lang.Object _o) {
        throw new org.omg.CORBA.MARSHAL("Local object can\'t be marshaled!",
                                            4,
                                            org.omg.CORBA.CompletionStatus.COMPLETED_NO);
    }

    public String get_id() {
        return id();
    }

    public org.omg.CORBA.TypeCode get_type() {
        return type();
    }

    // Private Type code..
    private static org.omg.CORBA.TypeCode _type = null;

    private static org.omg.CORBA.ORB _orb() {
        return ORB.init();
    }

    public static ClientQoPPolicy read(org.omg.CORBA.portable.InputStream _ds)  {
      throw new org.omg.CORBA.MARSHAL("Local object can\'t be marshaled!",
                                        4,
                                        org.omg.CORBA.CompletionStatus.COMPLETED_NO);    }

    public static void write(org.omg.CORBA.portable.OutputStream _ds, ClientQoPPolicy s)  {
      throw new org.omg.CORBA.MARSHAL("Local object can\'t be marshaled!",
                                        4,
                                        org.omg.CORBA.CompletionStatus.COMPLETED_NO);    }


    public static void insert(org.omg.CORBA.Any any, ClientQoPPolicy _val) {
      any.insert_Object(_val,type());
    }

    public static ClientQoPPolicy extract(org.omg.CORBA.Any any) {
         // Because this goes through narrow, a null object in the Any yields null and a foreign
         // object raises BAD_PARAM.
         return narrow(any.extract_Object());
    }

    private static boolean _initializing = false;
    public static org.omg.CORBA.TypeCode  type() {
        // The outer test skips locking once the TypeCode exists, and the inner test under the
        // TypeCode.class lock stops two threads from both building it; the cast requires
        // ORB.init() to return the com.mivotro ORB class.
        if(_type == null) {
            // to eliminate mutually recursive dependencies int he construction
            //of Type Code we construct the content outside the Typecode under
            //protection of  a class.
            synchronized(TypeCode.class) {
                  if (_type == null)
                       _type = ((com.mivotro.vbroker.CORBA.ORB)_orb()).create_local_interface_tc(id(),"ClientQoPPolicy");
            }
        }
        return _type;
    }

    public static String id()  {
        return "IDL:borland.com/csiv2/ClientQoPPolicy:1.0";
    }
}
