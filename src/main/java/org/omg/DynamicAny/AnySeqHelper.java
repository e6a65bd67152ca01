/*
 * Encodes and decodes the IDL AnySeq alias, a sequence of Any values, element by element on CORBA
 * streams. write() puts a length prefix before the elements and read() consumes it in the same
 * order. insert and extract route through an AnySeqHolder and through read() over the Any's input
 * stream. type() lazily builds the alias TypeCode over an unbounded sequence of tk_any and caches
 * it in _type.
 */
package org.omg.DynamicAny;

public final class AnySeqHelper
{
    private static org.omg.CORBA.TypeCode _type;
    private static boolean _initializing;
    public static final org.omg.CORBA.Any[] EMPTY_LIST = new org.omg.CORBA.Any[0];
    static java.lang.Class typeCodeClass;

    private static org.omg.CORBA.ORB _orb()
    {
        return org.omg.CORBA.ORB.init();
    }

    public static org.omg.CORBA.Any[] read(org.omg.CORBA.portable.InputStream _input)
    {
        // Starts from the shared empty array, so a count of 0 returns EMPTY_LIST without
        // allocating. For example, a count of 3 allocates a 3-element array filled by three
        // read_any calls, and a negative count makes the allocation throw
        // NegativeArraySizeException.
        org.omg.CORBA.Any _result[] = EMPTY_LIST;
        int _l_result0 = _input.read_long();
        if(_l_result0 != 0)
        {
            _result = new org.omg.CORBA.Any[_l_result0];
            for(int i = 0; i < _l_result0; i++)
                _result[i] = _input.read_any();
        }
        return _result;
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, org.omg.CORBA.Any _value[])
    {
        // A null array is rejected with BAD_PARAM before anything is written, so the stream never
        // receives a partial sequence.
        if(_value == null)
        {
            throw new org.omg.CORBA.BAD_PARAM("Null parameter");
        } else
        {
            // The length goes first because read() takes the leading long as the element count.
            _output.write_long(_value.length);
            for(int i = 0; i < _value.length; i++)
                _output.write_any(_value[i]);
            return;
        }
    }

    public static void insert(org.omg.CORBA.Any _any, org.omg.CORBA.Any _value[])
    {
        _any.type(type());
        _any.insert_Streamable(new AnySeqHolder(_value));
    }

    public static org.omg.CORBA.Any[] extract(org.omg.CORBA.Any _any)
    {
        // Decodes through this class's own read(), so the Any must hold a length-prefixed sequence
        // of Any values.
        return read(_any.create_input_stream());
    }

    public static org.omg.CORBA.TypeCode type()
    {
        if(_type == null)
        {
            java.lang.Class c = typeCodeClass;
            if(c == null)
            {
                c = typeCodeClass = classForName("org.omg.CORBA.TypeCode");
            }
            synchronized(c)
            {
                if(_type == null)
                {
                    // A bound of 0 makes the sequence unbounded, and its element type is the
                    // primitive tk_any TypeCode.
                    org.omg.CORBA.TypeCode tc = _orb().create_sequence_tc(0, _orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_any));
                    _type = _orb().create_alias_tc(id(), "AnySeq", tc);
                }
            }
        }
        return _type;
    }

    public static String id()
    {
        return "IDL:omg.org/DynamicAny/AnySeq:1.0";
    }

    /**
     * Rethrows a failed class lookup as NoClassDefFoundError with the original message.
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
