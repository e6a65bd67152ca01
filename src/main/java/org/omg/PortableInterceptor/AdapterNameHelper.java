/*
 * Marshals the IDL AdapterName alias, a sequence of strings, by passing reads and writes to
 * StringSequenceHelper and wrapping values in a StringSequenceHolder when inserting them into an
 * Any. type() builds the alias TypeCode once from the string-sequence TypeCode and the repository
 * id from id(), and caches it in _type so every later call returns that same TypeCode.
 */
package org.omg.PortableInterceptor;

public final class AdapterNameHelper
{
    private static org.omg.CORBA.TypeCode _type;
    private static boolean _initializing;
    public static final String[] EMPTY_LIST = new String[0];
    static java.lang.Class typeCodeClass;

    /**
     * ORB.init() with no arguments gives the singleton ORB, which here acts only as a TypeCode
     * factory.
     */
    private static org.omg.CORBA.ORB _orb()
    {
        return org.omg.CORBA.ORB.init();
    }

    public static String[] read(org.omg.CORBA.portable.InputStream _input)
    {
        return org.omg.CORBA.StringSequenceHelper.read(_input);
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, String _value[])
    {
        org.omg.CORBA.StringSequenceHelper.write(_output, _value);
    }

    public static void insert(org.omg.CORBA.Any _any, String _value[])
    {
        _any.type(type());
        _any.type(org.omg.CORBA.StringSequenceHelper.type());
        _any.insert_Streamable(new org.omg.CORBA.StringSequenceHolder(_value));
    }

    /**
     * Reads the strings back through the Any's input stream with the string-sequence reader; no
     * TypeCode comparison happens first.
     */
    public static String[] extract(org.omg.CORBA.Any _any)
    {
        return org.omg.CORBA.StringSequenceHelper.read(_any.create_input_stream());
    }

    public static org.omg.CORBA.TypeCode type()
    {
        if(_type == null)
        {
            java.lang.Class c = typeCodeClass;
            if(c == null)
            {
                // The TypeCode Class is fetched once and reused as the lock guarding construction
                // of the alias.
                c = typeCodeClass = classForName("org.omg.CORBA.TypeCode");
            }
            synchronized(c)
            {
                // Rechecking under the lock means a thread that blocked while another built the
                // alias returns the stored one instead of creating its own.
                if(_type == null)
                {
                    org.omg.CORBA.TypeCode tc = org.omg.CORBA.StringSequenceHelper.type();
                    _type = _orb().create_alias_tc(id(), "AdapterName", tc);
                }
            }
        }
        return _type;
    }

    public static String id()
    {
        return "IDL:omg.org/PortableInterceptor/AdapterName:1.0";
    }

    /**
     * Rethrows ClassNotFoundException as NoClassDefFoundError, keeping its message, so callers
     * need not catch a checked exception.
     */
    static java.lang.Class classForName(java.lang.String name)
    {
        try
        {
            return java.lang.Class.forName(name);
        }
        catch(java.lang.ClassNotFoundException _ex)
        {
            throw new java.lang.NoClassDefFoundError(_ex.getMessage());
        }
    }

}
