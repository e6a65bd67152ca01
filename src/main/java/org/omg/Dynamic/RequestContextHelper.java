/*
 * Marshals the IDL RequestContext alias, a sequence of strings, by passing reads and writes to
 * StringSequenceHelper and wrapping values in a StringSequenceHolder when storing them in an Any.
 * type() builds the alias TypeCode on first use from the string-sequence TypeCode and the
 * repository id from id(), and caches it in _type so later calls return the same object.
 */
package org.omg.Dynamic;

public final class RequestContextHelper
{
    private static org.omg.CORBA.TypeCode _type;
    private static boolean _initializing;
    public static final String[] EMPTY_LIST = new String[0];
    static java.lang.Class typeCodeClass;

    /**
     * ORB.init() without arguments returns the singleton ORB, used here only to create TypeCodes.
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
     * Reads the value back through the string-sequence reader from the Any's input stream; the
     * Any's TypeCode is not compared with type() first.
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
                // The TypeCode Class is resolved once and cached; it serves as the monitor while
                // the alias is built.
                c = typeCodeClass = classForName("org.omg.CORBA.TypeCode");
            }
            synchronized(c)
            {
                // A second null check inside the lock keeps a thread that waited from replacing an
                // alias another thread has just stored.
                if(_type == null)
                {
                    org.omg.CORBA.TypeCode tc = org.omg.CORBA.StringSequenceHelper.type();
                    _type = _orb().create_alias_tc(id(), "RequestContext", tc);
                }
            }
        }
        return _type;
    }

    public static String id()
    {
        return "IDL:omg.org/Dynamic/RequestContext:1.0";
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, keeping the message, so the failure
     * needs no checked handling.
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
