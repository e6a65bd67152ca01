package com.borland.security.provider.ATS;

/**
 *	Helper class for : Assertion
 */ 
public final class AssertionHelper
{
    private static boolean _inited = false;
    private static boolean _initing = false;
    /**
     * Insert Assertion into an any
     * @param a an any
     * @param t Assertion value
     */
    public static void insert(org.omg.CORBA.Any a, com.borland.security.provider.ATS.Assertion t)
    {
        a.insert_Streamable(new AssertionHolder(t));
    }

    /**
     * Extract Assertion from an any
     * @param a an any
     * @return the extracted Assertion value
     */
    public static com.borland.security.provider.ATS.Assertion extract(org.omg.CORBA.Any a)
    {
        if (a instanceof com.mivotro.vbroker.CORBA.Any)
        {
            AssertionHolder holder = new AssertionHolder();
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
     * Return the Assertion TypeCode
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
              if (_initializing) {
                  return _orb().create_recursive_tc(id());
              }
              _initializing = true;
              org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [2];
              org.omg.CORBA.TypeCode _tcOf_members0 = null;
              _tcOf_members0 = _orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_string);
              _members0[0] = new org.omg.CORBA.StructMember(
                  "name",
                  _tcOf_members0,
                  null);
              _tcOf_members0 = com.borland.security.provider.ATS.AssertionValuesHelper.type();
              _members0[1] = new org.omg.CORBA.StructMember(
                  "values",
                  _tcOf_members0,
                  null);
              _type = _orb().create_struct_tc(AssertionHelper.id(), "Assertion", _members0);
              _initializing = false;
          }
      }    }
        return _type;
    }

    static Class typeCodeClass = null;

    /**
     * Return the Assertion IDL ID
     * @return an ID
     */
    public static java.lang.String id()
    {
        return _id;
    }

    private static final java.lang.String _id = "IDL:borland.com/ATS/Assertion:1.0";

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
     * Read Assertion from a marshalled stream
     * @param istream the input stream
     * @return the readed Assertion value
     */
    public static com.borland.security.provider.ATS.Assertion read(org.omg.CORBA.portable.InputStream istream)
    {
        com.borland.security.provider.ATS.Assertion new_one = new com.borland.security.provider.ATS.Assertion();

        new_one.name = istream.read_string();
        new_one.values = com.borland.security.provider.ATS.AssertionValuesHelper.read(istream);

        return new_one;
    }

    /**
     * Write Assertion into a marshalled stream
     * @param ostream the output stream
     * @param value Assertion value
     */
    public static void write(org.omg.CORBA.portable.OutputStream ostream, com.borland.security.provider.ATS.Assertion value)
    {
        ostream.write_string(value.name);
        com.borland.security.provider.ATS.AssertionValuesHelper.write(ostream, value.values);
    }

}
