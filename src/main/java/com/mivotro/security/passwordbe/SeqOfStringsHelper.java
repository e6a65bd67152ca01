/*
 * Marshals the SeqOfStrings value box, an unbounded sequence of strings held as a Java String[],
 * for CORBA streams and Any values. The static read and write pass the shared instance to the
 * CORBA 2.3 value-stream methods, which call back into read_value and write_value for the body: a
 * long count followed by that many strings. type lazily builds and caches the value box TypeCode,
 * which insert uses to tag an Any and extract checks against.
 */
package com.mivotro.security.passwordbe;

import java.io.Serializable;
import java.util.ArrayList;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.BAD_TYPECODE;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StringSequenceHelper;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.BoxedValueHelper;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

final public class SeqOfStringsHelper implements BoxedValueHelper
{
    /**
     * Single stateless instance handed to the streams as the BoxedValueHelper for every read and
     * write.
     */
    private static final SeqOfStringsHelper _instance = new SeqOfStringsHelper();

    private static ORB
    _orb()
    {
        return ORB.init();
    }

    public static String[]
    read(InputStream in)
    {
        // Value boxes can only be read through the CORBA 2.3 stream API, so any other stream is
        // rejected with BAD_PARAM; write applies the same rule.
        if ( !(in instanceof org.omg.CORBA_2_3.portable.InputStream) )
            throw new BAD_PARAM();

        return (String[]) ((org.omg.CORBA_2_3.portable.InputStream) in).read_value(_instance);
    }

    public static void
    write(OutputStream out,
          final String[] val)
    {
        if ( !(out instanceof org.omg.CORBA_2_3.portable.OutputStream) )
            throw new BAD_PARAM();

        ((org.omg.CORBA_2_3.portable.OutputStream) out).write_value(val, _instance);
    }

    public static void
    insert(Any any,
           String[] seq)
    {
        any.insert_Value(seq, type());
    }

    public static String[] extract(Any any)
    {
        // An Any whose TypeCode is not equivalent to this box's fails with BAD_TYPECODE before its
        // value is touched.
        if (!any.type().equivalent(type()))
            throw new BAD_TYPECODE();

        Serializable value = any.extract_Value();
        if (value instanceof String[])
            return (String[]) value;
        else
            throw new BAD_PARAM("error extracting java.lang.String[] from any");
    }

    public static TypeCode 
    type()
    {
        // Double-checked lazy initialization: the lock is the Class object for TypeCode, and _type
        // is tested again inside the lock so only the first caller builds the TypeCode.
        if (_type == null)
        {
            Class cls;

            if (typeCodeClass == null)
            {
                cls = classForName("org.omg.CORBA.TypeCode");
                typeCodeClass = cls;
            }
            else
                cls = typeCodeClass;

            synchronized (cls)
            {
                if (_type == null) {
                    // A bound of 0 makes the sequence unbounded; it is then wrapped as a value box
                    // carrying this helper's repository id.
                    TypeCode code = _orb().create_sequence_tc(0, 
                                                              _orb().get_primitive_tc(TCKind.tk_string));
                    _type = _orb().create_value_box_tc(SeqOfStringsHelper.id(), "SeqOfStrings", code);
                }
            }
        }

        return _type;
    }

    private static TypeCode _type = null;
    static Class typeCodeClass;

    public static String
    id()
    {
        return "IDL:mivotro.com/passwordbe/SeqOfStrings:1.0";
    }

    public Serializable read_value(InputStream in)
    {
        String[] obj;

        int i0 = in.read_long();
        // A negative count fails with MARSHAL. Zero yields the shared
        // StringSequenceHelper.EMPTY_LIST; otherwise, a count of 2 followed by two strings gives a
        // String[] of length 2.
        if (i0 < 0)
            throw new MARSHAL("Invalid sequence length " + i0);
        if (i0 != 0) {
            ArrayList list = new ArrayList();
            for (int i = 0; i < i0; i++)
                {
                     list.add(in.read_string());
                }
            obj = (String[]) list.toArray(new String[list.size()]);
        }
        else
            obj = StringSequenceHelper.EMPTY_LIST;

        return (Serializable) obj;
    }

    public void write_value(OutputStream out, Serializable value)
    {
        // A null value also fails this instanceof test and raises MARSHAL.
        if (!(value instanceof String[]))
            throw new MARSHAL();

        String[] val = (String[]) value;
        if (val == null)
            throw new BAD_PARAM("Null parameter");

        // Writes the layout that read_value expects: the length as a long, then each string in
        // order.
        out.write_long(val.length);
        for (int i = 0; i < val.length; i++)
            {
                 out.write_string(val[i]);
            }
    }

    public String get_id()
    {
        return id();
    }

    static Class classForName(String className)
    {
        try {
            // A missing class is rethrown as NoClassDefFoundError, an unchecked error, so type()
            // declares no checked exception.
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
