package com.borland.security.provider.ATS;

/**
 *	Helper class for : AssertionValues
 */ 
public final class AssertionValuesHelper
{

    public static final java.lang.String[] EMPTY_LIST = new java.lang.String[0];
    /**
     * Insert AssertionValues into an any
     * @param a an any
     * @param t AssertionValues value
     */
    public static void insert(org.omg.CORBA.Any a, java.lang.String[] t)
    {
        a.type(type());
        a.insert_Streamable(new AssertionValuesHolder(t));
    }

    /**
     * Extract AssertionValues from an any
     * @param a an any
     * @return the extracted AssertionValues value
     */
    public static java.lang.String[] extract(org.omg.CORBA.Any a)
    {
        if (a instanceof com.mivotro.vbroker.CORBA.Any)
        {
            AssertionValuesHolder holder = new AssertionValuesHolder();
            ((com.mivotro.vbroker.CORBA.Any)a).extract_Streamable(holder);
            return holder.value;
        } else
        {
            return read(a.create_input_stream());
        }
    }

    private static org.omg.CORBA.TypeCode _type;
    private static boolean _initializing = false;
    /**
     * Return the AssertionValues TypeCode
     * @return a TypeCode
     */
    public static org.omg.CORBA.TypeCode type()
    {
        if (_type == null)
        {

            Class theClass;
            if (typeCodeClass == null) {
                theClass = classForName("org.omg.CORBA.TypeCode");
                typeCodeClass = theClass;
            } else {
                theClass = typeCodeClass;
            }
synchronized(theClass)
{
          if (_type == null)
          {
              org.omg.CORBA.TypeCode _tcOf_members0 = _orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_string);
                  _type = _orb().create_sequence_tc( 0, _tcOf_members0  );
              _type = _orb().create_alias_tc(com.borland.security.provider.ATS.AssertionValuesHelper.id(), "AssertionValues", _type);
          }
      }    }
        return _type;
    }

    static Class typeCodeClass = null;

    /**
     * Return the AssertionValues IDL ID
     * @return an ID
     */
    public static java.lang.String id()
    {
        return _id;
    }

    private static final java.lang.String _id = "IDL:borland.com/ATS/AssertionValues:1.0";

    static Class classForName(java.lang.String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
        
    private static org.omg.CORBA.ORB _orb() {
        return org.omg.CORBA.ORB.init();
    }

    /**
     * Read AssertionValues from a marshalled stream
     * @param istream the input stream
     * @return the readed AssertionValues value
     */
    public static java.lang.String[] read(org.omg.CORBA.portable.InputStream istream)
    {
        java.lang.String[] new_one = null;
        int _o_len2 = istream.read_long();
        if (_o_len2 < 0)
            throw new org.omg.CORBA.MARSHAL("Invalid sequence length");
        if (_o_len2 != 0) {
                    new_one = new java.lang.String[_o_len2];
            for (int _o_i2 = 0; _o_i2 < new_one.length; _o_i2++) {
                new_one[_o_i2] = istream.read_string();
            }
        }

        if (new_one == null) new_one = EMPTY_LIST;
        return new_one;
    }

    /**
     * Write AssertionValues into a marshalled stream
     * @param ostream the output stream
     * @param value AssertionValues value
     */
    public static void write(org.omg.CORBA.portable.OutputStream ostream, java.lang.String[] value)
    {
        if (value == null) {
            throw new org.omg.CORBA.BAD_PARAM("Null parameter");
        }

        ostream.write_long(value.length);
        for (int _i_o3 = 0; _i_o3 < value.length; _i_o3++) {
            ostream.write_string(value[_i_o3]);
        }
    }

}
