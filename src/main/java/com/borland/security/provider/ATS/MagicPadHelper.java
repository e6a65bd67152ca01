package com.borland.security.provider.ATS;

/**
 *	Helper class for : MagicPad
 */ 
public final class MagicPadHelper
{

    public static final byte[] EMPTY_LIST = new byte[0];
    /**
     * Insert MagicPad into an any
     * @param a an any
     * @param t MagicPad value
     */
    public static void insert(org.omg.CORBA.Any a, byte[] t)
    {
        a.type(type());
        a.insert_Streamable(new MagicPadHolder(t));
    }

    /**
     * Extract MagicPad from an any
     * @param a an any
     * @return the extracted MagicPad value
     */
    public static byte[] extract(org.omg.CORBA.Any a)
    {
        if (a instanceof com.mivotro.vbroker.CORBA.Any)
        {
            MagicPadHolder holder = new MagicPadHolder();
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
     * Return the MagicPad TypeCode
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
              org.omg.CORBA.TypeCode _tcOf_members0 = _orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_octet);
                  _type = _orb().create_sequence_tc( 6, _tcOf_members0  );
              _type = _orb().create_alias_tc(com.borland.security.provider.ATS.MagicPadHelper.id(), "MagicPad", _type);
          }
      }    }
        return _type;
    }

    static Class typeCodeClass = null;

    /**
     * Return the MagicPad IDL ID
     * @return an ID
     */
    public static java.lang.String id()
    {
        return _id;
    }

    private static final java.lang.String _id = "IDL:borland.com/ATS/MagicPad:1.0";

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
     * Read MagicPad from a marshalled stream
     * @param istream the input stream
     * @return the readed MagicPad value
     */
    public static byte[] read(org.omg.CORBA.portable.InputStream istream)
    {
        byte[] new_one = null;
        int _o_len2 = istream.read_long();
        if (_o_len2 < 0 || _o_len2 > 6)
            throw new org.omg.CORBA.MARSHAL("Invalid sequence length");
        if (_o_len2 != 0) {
                    new_one = new byte[_o_len2];
            istream.read_octet_array(new_one, 0, new_one.length);
        }

        if (new_one == null) new_one = EMPTY_LIST;
        return new_one;
    }

    /**
     * Write MagicPad into a marshalled stream
     * @param ostream the output stream
     * @param value MagicPad value
     */
    public static void write(org.omg.CORBA.portable.OutputStream ostream, byte[] value)
    {
        if (value == null) {
            throw new org.omg.CORBA.BAD_PARAM("Null parameter");
        }

        if (value.length > 6)
            throw new org.omg.CORBA.MARSHAL("Invalid sequence length");
        ostream.write_long(value.length);
        ostream.write_octet_array(value,0,value.length);
    }

}
