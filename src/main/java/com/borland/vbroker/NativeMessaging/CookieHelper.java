/*
 * Converts the Cookie IDL type, an alias of an octet sequence, to and from CDR streams and CORBA
 * Any values, and builds its alias TypeCode on first use. read and write delegate to the standard
 * octet-sequence helper. insert goes through a stream, while extract uses a holder or a stream.
 * The TypeCode from type() is what insert leaves on the Any.
 */
package com.borland.vbroker.NativeMessaging;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.OctetSeqHelper;
import org.omg.CORBA.OctetSequenceHelper;
import org.omg.CORBA.OctetSequenceHolder;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * A helper class for the Cookie IDL type, an alias of an octet sequence.
 */
public final class CookieHelper
{
  /**
   * Uses the singleton ORB from ORB.init(), which is needed only to create the TypeCode.
   */
  private static ORB _orb()
  {
    return ORB.init();
  }

  public static byte[] read(InputStream strm)
  {
    return OctetSequenceHelper.read(strm);
  }

  public static void write(OutputStream strm, byte[] val)
  {
    OctetSequenceHelper.write(strm, val);
  }

  /**
   * Writes val into a fresh stream from the Any and reads it back with the Cookie alias TypeCode.
   * The Any then holds val under that alias, because the type passed to read_value is the last one
   * set.
   */
  public static void insert(Any a, byte[] val)
  {
    a.type(type());
    a.type(OctetSeqHelper.type());
    a.type(OctetSequenceHelper.type());
    OutputStream out = a.create_output_stream();
    write(out, val);
    a.read_value(out.create_input_stream(), type());
  }

  public static byte[] extract(Any a)
  {
    byte[] result = null;
    // When the Any is the ORB's own implementation, the value is taken through a holder without
    // re-reading a stream. Otherwise it is decoded from the Any's input stream.
    if (a instanceof com.mivotro.vbroker.CORBA.Any)
    {
		// short-circuit if possible
		OctetSequenceHolder holder = new OctetSequenceHolder();
		((com.mivotro.vbroker.CORBA.Any) a).extract_Streamable(holder);
		result = holder.value;
    }
    else
    {
		result = OctetSequenceHelper.read(a.create_input_stream());
    }
    return result;
  }

  private static TypeCode _type = null;
  private static boolean _initializing = false;
  /**
   * Shared zero-length cookie value.
   */
  public static final byte[] EMPTY_LIST = new byte[0];

  /**
   * Builds the alias TypeCode once. The outer null test avoids locking after the first call, and
   * the lock on the TypeCode class object with a second test stops concurrent first callers from
   * both assigning it.
   */
  public static TypeCode type()
  {
    if (_type == null)
    {
      Class clazz = (typeCodeClass == null)
        ? typeCodeClass = loadClass("org.omg.CORBA.TypeCode")
        : typeCodeClass;

      synchronized (clazz)
      {
        if (_type == null)
        {
		  TypeCode _t = OctetSeqHelper.type();
		  _type = _orb().create_alias_tc(id(), "Cookie", _t);
        }
      }
    }
    return _type;
  }
  
  public static String id()
  {
    return "IDL:borland.com/NativeMessaging/Cookie:1.0";
  }

  static Class typeCodeClass;
  
  /**
   * A missing class is turned into NoClassDefFoundError carrying the lookup's message.
   */
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException ex)
    {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
