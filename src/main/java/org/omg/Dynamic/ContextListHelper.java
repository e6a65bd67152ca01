/*
 * Marshals the IDL ContextList alias, a sequence of strings, by passing reads and writes to
 * StringSequenceHelper and wrapping values in a StringSequenceHolder when storing them in an Any.
 * The alias TypeCode is built on the first type() call. It is made from the string-sequence
 * TypeCode and the repository id from id(), and is then cached in _type for later calls.
 */
package org.omg.Dynamic;

public final class ContextListHelper
{
    private static org.omg.CORBA.TypeCode _type;
    private static boolean _initializing;
    public static final String[] EMPTY_LIST = new String[0];
    static java.lang.Class typeCodeClass;

    /**
     * With no arguments ORB.init() returns the singleton ORB, which is enough here because it is
     * only used as a TypeCode factory.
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
     * Decodes the Any's value with the string-sequence reader from the Any's input stream, without
     * checking the Any's TypeCode first.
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
                // Looks up the TypeCode Class object once and caches it as the lock object for
                // building the alias.
                c = typeCodeClass = classForName("org.omg.CORBA.TypeCode");
            }
            synchronized(c)
            {
                // Checks again under the lock, so a thread that waited behind another does not
                // build a second alias.
                if(_type == null)
                {
                    org.omg.CORBA.TypeCode tc = org.omg.CORBA.StringSequenceHelper.type();
                    _type = _orb().create_alias_tc(id(), "ContextList", tc);
                }
            }
        }
        return _type;
    }

    public static String id()
    {
        return "IDL:omg.org/Dynamic/ContextList:1.0";
    }

    /**
     * Rethrows the checked ClassNotFoundException as an unchecked NoClassDefFoundError with the
     * same message, so static callers need no throws clause.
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
