/*
 * Helper of IDL interface CosNamingExt::NamingContextExtExtended.
 */
package com.mivotro.vbroker.CosNamingExt;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.ObjectImpl;

public final class NamingContextExtExtendedHelper
{
  private static TypeCode _type;

  public static void insert(Any a, NamingContextExtExtended that)
  {
    a.insert_Object(that, type());
  }

  public static NamingContextExtExtended extract(Any a)
  {
    return narrow(a.extract_Object());
  }

  public static synchronized TypeCode type()
  {
    if (_type == null)
      _type = ORB.init().create_interface_tc(id(), "NamingContextExtExtended");
    return _type;
  }

  public static String id()
  {
    return "IDL:omg.org/CosNamingExt/NamingContextExtExtended:1.0";
  }

  public static NamingContextExtExtended read(org.omg.CORBA.portable.InputStream _is)
  {
    return narrow(_is.read_Object(_NamingContextExtExtendedStub.class), true);
  }

  public static void write(org.omg.CORBA.portable.OutputStream _os, NamingContextExtExtended _value)
  {
    _os.write_Object(_value);
  }

  public static NamingContextExtExtended narrow(org.omg.CORBA.Object obj)
  {
    return narrow(obj, false);
  }

  public static NamingContextExtExtended unchecked_narrow(org.omg.CORBA.Object obj)
  {
    return narrow(obj, true);
  }

  private static NamingContextExtExtended narrow(org.omg.CORBA.Object obj, boolean unchecked)
  {
    if (obj == null)
      return null;
    else if (obj instanceof NamingContextExtExtended)
      return (NamingContextExtExtended)obj;
    else if (!unchecked && !obj._is_a(id()))
      throw new org.omg.CORBA.BAD_PARAM();
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((ObjectImpl)obj)._get_delegate();
      _NamingContextExtExtendedStub stub = new _NamingContextExtExtendedStub();
      stub._set_delegate(delegate);
      return stub;
    }
  }
} // class NamingContextExtExtendedHelper
