/*
 * Handles the ServerQoPPolicy local interface, whose objects never cross the wire. Every stream
 * read or write throws MARSHAL. narrow, insert and extract pass object references as they are. The
 * type code is a local interface type code, built once and cached under a lock on the TypeCode
 * Class object.
 */
package com.borland.security.csiv2;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class ServerQoPPolicyHelper
{
    private static TypeCode cachedTypeCode;
    private static boolean active = false;

    public ServerQoPPolicyHelper()
    {
    }

    /**
     * No remote narrowing is done: a null reference maps to null, an object that already
     * implements ServerQoPPolicy is returned as it is, and anything else gets BAD_PARAM.
     */
    public static ServerQoPPolicy narrow(final org.omg.CORBA.Object obj)
    {
        if (obj == null) {
            return null;
        }
        if (obj instanceof ServerQoPPolicy) {
            return (ServerQoPPolicy) obj;
        }
        throw new BAD_PARAM();
    }

    /**
     * The instance read and write fail in the same way as the static ones, with minor code 4 and
     * COMPLETED_NO.
     */
    public java.lang.Object read_Object(final InputStream _in_)
    {
        throw new MARSHAL("Local object can't be marshaled!", 4, CompletionStatus.COMPLETED_NO);
    }

    public void write_Object(final OutputStream _out_, final java.lang.Object obj)
    {
        throw new MARSHAL("Local object can't be marshaled!", 4, CompletionStatus.COMPLETED_NO);
    }

    public String get_id()
    {
        return id();
    }

    public TypeCode get_type()
    {
        return type();
    }

    private static ORB _orb()
    {
        return ORB.init();
    }
    /**
     * COMPLETED_NO tells the caller that nothing was consumed from the stream before the failure.
     */
    public static ServerQoPPolicy read(final InputStream in)
    {
        throw new MARSHAL("Local object can't be marshaled!", 4, CompletionStatus.COMPLETED_NO);
    }

    public static void write(final org.omg.CORBA.portable.OutputStream out, final ServerQoPPolicy _t)
    {
        throw new MARSHAL("Local object can't be marshaled!", 4, CompletionStatus.COMPLETED_NO);
    }

    public static void insert(final Any any, final ServerQoPPolicy _t)
    {
        any.insert_Object(_t, type());
    }

    /**
     * Goes through narrow, so a null reference in the Any yields null and an object of another
     * type yields BAD_PARAM.
     */
    public static ServerQoPPolicy extract(final Any any)
    {
        return narrow(any.extract_Object());
    }

    /**
     * Uses the same double-checked caching as the other helpers. create_local_interface_tc is not
     * part of the base ORB API, which is why the singleton ORB is cast to the extended ORB class.
     */
    public static TypeCode type()
    {
        if (cachedTypeCode == null) {
            synchronized (typeCodeClassCache==null?typeCodeClassCache = loadClass("org.omg.CORBA.TypeCode"):typeCodeClassCache) {
                if (cachedTypeCode == null)
                    cachedTypeCode = ((com.mivotro.vbroker.CORBA.ORB) _orb()).create_local_interface_tc(id(),
                                                                                                       "ServerQoPPolicy");
            }
        }
        return cachedTypeCode;
    }

    public static String id()
    {
        return "IDL:borland.com/csiv2/ServerQoPPolicy:1.0";
    }

    static Class typeCodeClassCache;
    static Class loadClass(final String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
