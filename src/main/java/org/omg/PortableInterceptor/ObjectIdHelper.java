/*
 * Marshals the IDL ObjectId alias, a sequence of octets held as a byte array. read, write and
 * extract pass to OctetSequenceHelper, and insert wraps the array in an OctetSequenceHolder.
 * type() builds the alias TypeCode lazily from OctetSeqHelper's TypeCode and the repository id
 * from id(), then caches it in _type so later calls return the same object.
 */
package org.omg.PortableInterceptor;

public final class ObjectIdHelper
{
    private static volatile org.omg.CORBA.TypeCode _type;
    private static boolean _initializing;
    public static final byte[] EMPTY_LIST = new byte[0];
    static java.lang.Class typeCodeClass;

    /**
     * The no-argument ORB.init() returns the singleton ORB, which is only needed to create the
     * alias TypeCode.
     */
    private static org.omg.CORBA.ORB _orb()
    {
        return org.omg.CORBA.ORB.init();
    }

    public static byte[] read(org.omg.CORBA.portable.InputStream _input)
    {
        return org.omg.CORBA.OctetSequenceHelper.read(_input);
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, byte _value[])
    {
        org.omg.CORBA.OctetSequenceHelper.write(_output, _value);
    }

    public static void insert(org.omg.CORBA.Any _any, byte _value[])
    {
        _any.type(type());
        _any.type(org.omg.CORBA.OctetSeqHelper.type());
        _any.type(org.omg.CORBA.OctetSequenceHelper.type());
        org.omg.CORBA.portable.OutputStream _out = _any.create_output_stream();
        write(_out, _value);
        _any.read_value(_out.create_input_stream(), type());
    }

    /**
     * Decodes the Any's contents as an octet sequence from its input stream, without first
     * checking that the Any's TypeCode matches.
     */
    public static byte[] extract(org.omg.CORBA.Any _any)
    {
        return org.omg.CORBA.OctetSequenceHelper.read(_any.create_input_stream());
    }

    public static org.omg.CORBA.TypeCode type()
    {
        if(_type == null)
        {
            java.lang.Class c = typeCodeClass;
            if(c == null)
            {
                // The TypeCode Class is cached after the first lookup and doubles as the monitor
                // while the alias is created.
                c = typeCodeClass = classForName("org.omg.CORBA.TypeCode");
            }
            synchronized(c)
            {
                // The repeated null check under the lock keeps a waiting thread from building a
                // second alias after another thread has stored one.
                if(_type == null)
                {
                    org.omg.CORBA.TypeCode tc = org.omg.CORBA.OctetSeqHelper.type();
                    _type = _orb().create_alias_tc(id(), "ObjectId", tc);
                }
            }
        }
        return _type;
    }

    public static String id()
    {
        return "IDL:omg.org/PortableInterceptor/ObjectId:1.0";
    }

    /**
     * Converts ClassNotFoundException to NoClassDefFoundError with the same message, so static
     * callers need no throws clause.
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
