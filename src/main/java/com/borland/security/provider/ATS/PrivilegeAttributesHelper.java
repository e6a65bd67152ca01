/*
 * Marshals the PrivilegeAttributes struct for CORBA by writing and reading its four fields in a
 * fixed order. The order is the magic octet sequence through MagicPadHelper, a short version, a
 * string subject, and the assertion sequence through AssertionListHelper. insert and extract move
 * a value through PrivilegeAttributesHolder, and extract falls back to read for Anys that are not
 * the vbroker type. type() assembles a struct TypeCode from those helpers' TypeCodes once and
 * caches it, under the TypeCode class lock that the other helpers also use.
 */
package com.borland.security.provider.ATS;

/**
 *	Helper class for : PrivilegeAttributes
 */ 
public final class PrivilegeAttributesHelper
{
    private static boolean _inited = false;
    private static boolean _initing = false;
    /**
     * Insert PrivilegeAttributes into an any
     * @param a an any
     * @param t PrivilegeAttributes value
     */
    public static void insert(org.omg.CORBA.Any a, com.borland.security.provider.ATS.PrivilegeAttributes t)
    {
        a.insert_Streamable(new PrivilegeAttributesHolder(t));
    }

    /**
     * Extract PrivilegeAttributes from an any
     * @param a an any
     * @return the extracted PrivilegeAttributes value
     */
    public static com.borland.security.provider.ATS.PrivilegeAttributes extract(org.omg.CORBA.Any a)
    {
        if (a instanceof com.mivotro.vbroker.CORBA.Any)
        {
            PrivilegeAttributesHolder holder = new PrivilegeAttributesHolder();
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
     * Return the PrivilegeAttributes TypeCode
     * @return a TypeCode
     */
    public static org.omg.CORBA.TypeCode type()
    {
        // The first check skips the lock after the first build; the second check inside the block
        // stops a duplicate build by another thread.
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
              // If building a member TypeCode re-enters type() on the same thread, the reentrant
              // lock lets it through. It then gets a recursive TypeCode for this id instead of
              // looping.
              if (_initializing) {
                  return _orb().create_recursive_tc(id());
              }
              _initializing = true;
              // The four members follow the same order that read and write use, and the TypeCode
              // must match that wire order.
              org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [4];
              org.omg.CORBA.TypeCode _tcOf_members0 = null;
              // This is an alias of an octet sequence bounded at 6.
              _tcOf_members0 = com.borland.security.provider.ATS.MagicPadHelper.type();
              _members0[0] = new org.omg.CORBA.StructMember(
                  "magic",
                  _tcOf_members0,
                  null);
              _tcOf_members0 = _orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_short);
              _members0[1] = new org.omg.CORBA.StructMember(
                  "version",
                  _tcOf_members0,
                  null);
              _tcOf_members0 = _orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_string);
              _members0[2] = new org.omg.CORBA.StructMember(
                  "subject",
                  _tcOf_members0,
                  null);
              // This call in turn builds the Assertion and AssertionValues TypeCodes, so the first
              // call here constructs the whole nested tree.
              _tcOf_members0 = com.borland.security.provider.ATS.AssertionListHelper.type();
              _members0[3] = new org.omg.CORBA.StructMember(
                  "assertions",
                  _tcOf_members0,
                  null);
              _type = _orb().create_struct_tc(PrivilegeAttributesHelper.id(), "PrivilegeAttributes", _members0);
              _initializing = false;
          }
      }    }
        return _type;
    }

    static Class typeCodeClass = null;

    /**
     * Return the PrivilegeAttributes IDL ID
     * @return an ID
     */
    public static java.lang.String id()
    {
        return _id;
    }

    private static final java.lang.String _id = "IDL:borland.com/ATS/PrivilegeAttributes:1.0";

    static Class classForName(java.lang.String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
        
    /**
     * ORB.init() with no arguments returns the singleton ORB, which is enough for creating
     * TypeCodes.
     */
    private static org.omg.CORBA.ORB _orb() {
        return org.omg.CORBA.ORB.init();
    }

    /**
     * Read PrivilegeAttributes from a marshalled stream
     * @param istream the input stream
     * @return the readed PrivilegeAttributes value
     */
    public static com.borland.security.provider.ATS.PrivilegeAttributes read(org.omg.CORBA.portable.InputStream istream)
    {
        // Any change to this field order must also be made in write and in the member order of
        // type().
        com.borland.security.provider.ATS.PrivilegeAttributes new_one = new com.borland.security.provider.ATS.PrivilegeAttributes();

        // MagicPadHelper.read throws MARSHAL for a length outside 0..6, so the read stops before
        // version is reached.
        new_one.magic = com.borland.security.provider.ATS.MagicPadHelper.read(istream);
        new_one.version = istream.read_short();
        new_one.subject = istream.read_string();
        // An empty list comes back as AssertionListHelper.EMPTY_LIST, not null.
        new_one.assertions = com.borland.security.provider.ATS.AssertionListHelper.read(istream);

        return new_one;
    }

    /**
     * Write PrivilegeAttributes into a marshalled stream
     * @param ostream the output stream
     * @param value PrivilegeAttributes value
     */
    public static void write(org.omg.CORBA.portable.OutputStream ostream, com.borland.security.provider.ATS.PrivilegeAttributes value)
    {
        // Example: a 4-byte magic, version 1, subject "s" and no assertions give a count of 4,
        // four octets, a short, a string, then a count of 0. A null magic or more than 6 bytes
        // throws here before anything is written.
        com.borland.security.provider.ATS.MagicPadHelper.write(ostream, value.magic);
        ostream.write_short(value.version);
        ostream.write_string(value.subject);
        // A null assertions array throws BAD_PARAM here, after the first three fields are already
        // on the stream.
        com.borland.security.provider.ATS.AssertionListHelper.write(ostream, value.assertions);
    }

}
