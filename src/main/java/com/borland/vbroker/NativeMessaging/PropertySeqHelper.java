/*
 * Converts the PropertySeq IDL type, an alias of a CORBA name/value pair sequence, to and from CDR
 * streams and Any values, and builds its alias TypeCode once on demand. Stream reads and writes
 * are delegated to the standard NameValuePair sequence helper. insert and extract also rely on
 * that helper, through a holder or through a stream.
 */
package com.borland.vbroker.NativeMessaging;

import org.omg.CORBA.Any;
import org.omg.CORBA.NameValuePair;
import org.omg.CORBA.NameValuePairSeqHelper;
import org.omg.CORBA.NameValuePairSeqHolder;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * A helper class for the PropertySeq IDL type, an alias of a name/value pair sequence.
 */
public final class PropertySeqHelper
{
  private static ORB _orb()
  {
    return ORB.init();
  }

  public static NameValuePair[] read(InputStream strm)
  {
    return NameValuePairSeqHelper.read(strm);
  }

  public static void write(OutputStream strm, NameValuePair[] val)
  {
    NameValuePairSeqHelper.write(strm, val);
  }

  /**
   * Stores val by inserting a NameValuePairSeqHolder as a Streamable, without first encoding it to
   * a stream as CookieHelper.insert does.
   */
  public static void insert(Any a, NameValuePair[] val)
  {
    a.type(type());
    a.type(NameValuePairSeqHelper.type());
    a.insert_Streamable(new NameValuePairSeqHolder(val));
  }

  public static NameValuePair[] extract(Any a)
  {
    NameValuePair[] result = null;
    // The ORB's own Any implementation hands the sequence over through a holder, and any other Any
    // is decoded from its input stream.
    if (a instanceof com.mivotro.vbroker.CORBA.Any)
    {
		// short-circuit if possible
		NameValuePairSeqHolder holder = new NameValuePairSeqHolder();
		((com.mivotro.vbroker.CORBA.Any) a).extract_Streamable(holder);
		result = holder.value;
    }
    else
    {
		result = NameValuePairSeqHelper.read(a.create_input_stream());
    }
    return result;
  }

  private static TypeCode _type = null;
  private static boolean _initializing = false;
  /**
   * Shared empty property list.
   */
  public static final NameValuePair[] EMPTY_LIST = new NameValuePair[0];

  /**
   * Builds the alias TypeCode with double-checked locking on the TypeCode class, so only the first
   * callers take the lock. The alias wraps NameValuePairSeqHelper.type() under the name
   * PropertySeq.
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
		  TypeCode _t = NameValuePairSeqHelper.type();
		  _type = _orb().create_alias_tc(id(), "PropertySeq", _t);
        }
      }
    }
    return _type;
  }
  
  public static String id()
  {
    return "IDL:borland.com/NativeMessaging/PropertySeq:1.0";
  }

  static Class typeCodeClass;
  
  /**
   * Maps ClassNotFoundException to NoClassDefFoundError with the same message.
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
