package com.mivotro.vbroker.PortableServerExt;

import org.omg.CORBA.ORB;
import org.omg.CORBA.OctetSequenceHelper;
import org.omg.CORBA.OctetSequenceHolder;
import org.omg.CORBA.TypeCode;

/**
 * This class provides standard helper methods for the type PublishSubscribeDesc
 * as defined by the Common Object Request Broker Architecture (CORBA) specification.
 *
 * <p>An <b>alias</b> type definition may be adopted for a simple IDL type.
 * It is possible to define an alias type in terms of another alias type.
 * This class defines the helper class to be used with PublishSubscribeDesc alias type.
 *
 * @see org.omg.CORBA.Any
 * @see org.omg.CORBA.TypeCode
 */

public final class PublishSubscribeDescHelper
{
    private static TypeCode _type;
    private static boolean _initializing;

         public static final byte[] EMPTY_LIST = new byte[0]; // default value


    private static ORB _orb() {
       return ORB.init();
    }

    /**
     *  Reads the byte[] from the CORBA stream
     *
     * @param input the CORBA stream (InputStream) - the stream to retrieve the byte[] from
     *
     * @return  a byte[] a previously serialized byte[]
     *
     * @see org.omg.CORBA.portable.InputStream
     */
    public static  byte[]  read(org.omg.CORBA.portable.InputStream input)
    {
      return OctetSequenceHelper.read(input);
    }
    /**
     * Writes the byte[] into the CORBA stream
     *
     * @param output the CORBA stream (OutputStream) to write into
     * @param value - the byte[] value
     *
     * @see org.omg.CORBA.portable.OutputStream
     */

   public static  void write(org.omg.CORBA.portable.OutputStream output, byte[]  value)
    {
        OctetSequenceHelper.write(output,value);
   }

    /**
     * Inserts the byte[] into the CORBA Any
     *
     * @param any the CORBA Any to insert the byte[] into (OMG way)
     * @param value - the byte[]
     *
     * @see org.omg.CORBA.Any
     */

    public static  void insert(org.omg.CORBA.Any any, byte[]  value)
    {
            any.type(type());
            any.type (OctetSequenceHelper.type ());
            org.omg.CORBA.portable.OutputStream out = any.create_output_stream ();
            write (out, value);
            any.read_value (out.create_input_stream (), type ());
    }

    /**
     * Extracts the byte[] from the CORBA Any.
     *
     * @param any the CORBA Any to extract the byte[] from
     *
     * @return
     * <table border="0">
     *   <tr align="left">
     *     <td><code>byte[]</code></td>
     *     <td> - the extracted byte[].
     *  </tr>
     * </table>
     *
     * @see org.omg.CORBA.Any
     */

    public static byte[]  extract(org.omg.CORBA.Any any)
    {
        byte[] value;
      if (any instanceof com.mivotro.vbroker.CORBA.Any)
        {
            OctetSequenceHolder holder = new OctetSequenceHolder();
            ((com.mivotro.vbroker.CORBA.Any)any).extract_Streamable (holder);
            value = holder.value;
        }
        else
        {
            value= OctetSequenceHelper.read(any.create_input_stream());
        }
        return(value);
    }

 static Class typeCodeClass;

/**
 *  Return the PublishSubscribeDesc TypeCode
 *
 * Creates an alias TypeCode for a byte array (OctetSequence)
 *
 * @return
 * <table border="0">
 *    <tr align="left">
 *        <td><code> org.omg.CORBA.TypeCode </code></td>
 *        <td> A TypeCode object representing the PublishSubscribeDesc.
 *    </tr>
 * </table>
 */
    public static org.omg.CORBA.TypeCode type()
    {
        Class c;

        if (_type == null)
        {
            if (typeCodeClass == null)
                c = (typeCodeClass = classForName ("org.omg.CORBA.TypeCode"));
            else
                c = typeCodeClass;

            synchronized (c)
            {
                if (_type == null) {
                    org.omg.CORBA.TypeCode _oseq0 = OctetSequenceHelper.type();
                    _type = _orb ().create_alias_tc(PublishSubscribeDescHelper.id(), "PublishSubscribeDesc", _oseq0);
                }
            }
        }
        return _type;
    }
   /**
    * Returns the repository id of the PublishSubscribeDesc type.
    *
    * @return
    * <table border="0">
    *    <tr align="left">
    *        <td><code> String </code></td>
    *        <td> "IDL:mivotro.com/PortableServerExt/PublishSubscribeDesc:1.0". </td>
    *    </tr>
    * </table>
    *
    * @see org.omg.CORBA.Object#_ids
    */
    public static String id()
    {
       return "IDL:mivotro.com/PortableServerExt/PublishSubscribeDesc:1.0";
    }

/**
 * Loads a class by name, turning a ClassNotFoundException into a NoClassDefFoundError.
 *
 */
    static Class classForName (String name)
    {
        try {
            return Class.forName (name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError ( ex.getMessage() );
        }
    }
}
