/*
 * TransportQoP is a named alias of the IDL short. Reading and writing move a single short through
 * the stream, and the type code is an alias code wrapping tk_short, built once and cached.
 */
package com.borland.security.csiv2;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class TransportQoPHelper
{
    private static TypeCode cachedTypeCode;
    private static boolean active = false;

    public TransportQoPHelper()
    {
    }

    private static ORB _orb()
    {
        return ORB.init();
    }
    public static short read(final InputStream in)
    {
        return in.read_short();
    }

    public static void write(final OutputStream out, final short _t)
    {
        out.write_short(_t);
    }

    /**
     * The alias type code is set on the Any before the short is stored in it.
     */
    public static void insert(final Any any, final short _t)
    {
        any.type(type());
        any.insert_short(_t);
    }

    public static short extract(final Any any)
    {
        return any.extract_short();
    }

    /**
     * Double-checked lazy build locked on the TypeCode Class object; ServerQoPConfigHelper.type()
     * calls this while it builds its transport member.
     */
    public static TypeCode type()
    {
        if (cachedTypeCode == null) {
            synchronized (typeCodeClassCache==null?typeCodeClassCache = loadClass("org.omg.CORBA.TypeCode"):typeCodeClassCache) {
                if (cachedTypeCode == null) {
                    final TypeCode tc = _orb().get_primitive_tc(TCKind.tk_short);
                    cachedTypeCode = _orb().create_alias_tc(id(), "TransportQoP", tc);
                }
            }
        }
        return cachedTypeCode;
    }

    /**
     * This repository id is carried by the alias type code built in type().
     */
    public static String id()
    {
        return "IDL:borland.com/csiv2/TransportQoP:1.0";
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
