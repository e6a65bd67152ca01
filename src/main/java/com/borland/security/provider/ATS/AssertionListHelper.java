/*
 * Marshals an unbounded sequence of Assertion structs for CORBA. read and write put a 32-bit count
 * on the stream and hand each element to AssertionHelper. insert and extract move the array into
 * and out of an Any through AssertionListHolder. type() builds an alias TypeCode over a sequence
 * of AssertionHelper.type() once, then caches it.
 */
package com.borland.security.provider.ATS;

/**
 *	Helper class for : AssertionList
 */ 
public final class AssertionListHelper
{

    /**
     * Shared zero-length array that read returns for a count of 0, so read never returns null.
     */
    public static final com.borland.security.provider.ATS.Assertion[] EMPTY_LIST = new com.borland.security.provider.ATS.Assertion[0];
    /**
     * Insert AssertionList into an any
     * @param a an any
     * @param t AssertionList value
     */
    public static void insert(org.omg.CORBA.Any a, com.borland.security.provider.ATS.Assertion[] t)
    {
        a.type(type());
        a.insert_Streamable(new AssertionListHolder(t));
    }

    /**
     * Extract AssertionList from an any
     * @param a an any
     * @return the extracted AssertionList value
     */
    public static com.borland.security.provider.ATS.Assertion[] extract(org.omg.CORBA.Any a)
    {
        // Anys of the vbroker type fill a holder directly; any other Any is decoded from its input
        // stream by read.
        if (a instanceof com.mivotro.vbroker.CORBA.Any)
        {
            AssertionListHolder holder = new AssertionListHolder();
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
     * Return the AssertionList TypeCode
     * @return a TypeCode
     */
    public static org.omg.CORBA.TypeCode type()
    {
        // The first check skips the lock once the TypeCode is cached; the second check inside the
        // block stops two threads from both building it.
        if (_type == null)
        {

            Class theClass;
            if (typeCodeClass == null) {
                theClass = classForName("org.omg.CORBA.TypeCode");
                // The TypeCode Class object is looked up once and reused. Every helper here locks
                // on that same class, so their TypeCode construction is serialized.
                typeCodeClass = theClass;
            } else {
                theClass = typeCodeClass;
            }
synchronized(theClass)
{
          if (_type == null)
          {
              // AssertionHelper.type() takes the same lock, but Java monitors are reentrant, so
              // this nested call does not block.
              org.omg.CORBA.TypeCode _tcOf_members0 = com.borland.security.provider.ATS.AssertionHelper.type();
                  // A bound of 0 makes the sequence unbounded, unlike MagicPad's bound of 6.
                  _type = _orb().create_sequence_tc( 0, _tcOf_members0  );
              _type = _orb().create_alias_tc(com.borland.security.provider.ATS.AssertionListHelper.id(), "AssertionList", _type);
          }
      }    }
        return _type;
    }

    static Class typeCodeClass = null;

    /**
     * Return the AssertionList IDL ID
     * @return an ID
     */
    public static java.lang.String id()
    {
        return _id;
    }

    private static final java.lang.String _id = "IDL:borland.com/ATS/AssertionList:1.0";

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
     * Read AssertionList from a marshalled stream
     * @param istream the input stream
     * @return the readed AssertionList value
     */
    public static com.borland.security.provider.ATS.Assertion[] read(org.omg.CORBA.portable.InputStream istream)
    {
        com.borland.security.provider.ATS.Assertion[] new_one = null;
        // Example: a count of 2 allocates two slots and calls AssertionHelper.read twice, each
        // reading a name string and then a values sequence.
        int _o_len2 = istream.read_long();
        // A negative count would make the array allocation fail, so it is reported as MARSHAL
        // instead.
        if (_o_len2 < 0)
            throw new org.omg.CORBA.MARSHAL("Invalid sequence length");
        if (_o_len2 != 0) {
                    new_one = new com.borland.security.provider.ATS.Assertion[_o_len2];
            for (int _o_i2 = 0; _o_i2 < new_one.length; _o_i2++) {
                new_one[_o_i2] = com.borland.security.provider.ATS.AssertionHelper.read(istream);
            }
        }

        if (new_one == null) new_one = EMPTY_LIST;
        return new_one;
    }

    /**
     * Write AssertionList into a marshalled stream
     * @param ostream the output stream
     * @param value AssertionList value
     */
    public static void write(org.omg.CORBA.portable.OutputStream ostream, com.borland.security.provider.ATS.Assertion[] value)
    {
        // A null array is rejected before anything is written.
        if (value == null) {
            throw new org.omg.CORBA.BAD_PARAM("Null parameter");
        }

        ostream.write_long(value.length);
        for (int _i_o3 = 0; _i_o3 < value.length; _i_o3++) {
            // A null element is rejected after the count and any earlier elements are already on
            // the stream.
            if (value[_i_o3] == null) {
            throw new org.omg.CORBA.BAD_PARAM("Invalid array length");
            }
            com.borland.security.provider.ATS.AssertionHelper.write(ostream, value[_i_o3]);
        }
    }

}
