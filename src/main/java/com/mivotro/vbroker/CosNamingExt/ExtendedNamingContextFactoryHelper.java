/*
 * Helper of IDL interface CosNamingExt::ExtendedNamingContextFactory.
 */
package com.mivotro.vbroker.CosNamingExt;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.ObjectImpl;

public final class ExtendedNamingContextFactoryHelper
{
  private static TypeCode _type;

  public static void insert(Any a, ExtendedNamingContextFactory that)
  {
    a.insert_Object(that, type());
  }

  public static ExtendedNamingContextFactory extract(Any a)
  {
    return narrow(a.extract_Object());
  }

  public static synchronized TypeCode type()
  {
    if (_type == null)
      _type = ORB.init().create_interface_tc(id(), "ExtendedNamingContextFactory");
    return _type;
  }

  public static String id()
  {
    return "IDL:omg.org/CosNamingExt/ExtendedNamingContextFactory:1.0";
  }

  public static ExtendedNamingContextFactory read(org.omg.CORBA.portable.InputStream _is)
  {
    return narrow(_is.read_Object(_ExtendedNamingContextFactoryStub.class), true);
  }

  public static void write(org.omg.CORBA.portable.OutputStream _os, ExtendedNamingContextFactory _value)
  {
    _os.write_Object(_value);
  }

  public static ExtendedNamingContextFactory narrow(org.omg.CORBA.Object obj)
  {
    return narrow(obj, false);
  }

  public static ExtendedNamingContextFactory unchecked_narrow(org.omg.CORBA.Object obj)
  {
    return narrow(obj, true);
  }

  private static ExtendedNamingContextFactory narrow(org.omg.CORBA.Object obj, boolean unchecked)
  {
    if (obj == null)
      return null;
    else if (obj instanceof ExtendedNamingContextFactory)
      return (ExtendedNamingContextFactory)obj;
    else if (!unchecked && !obj._is_a(id()))
      throw new org.omg.CORBA.BAD_PARAM();
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((ObjectImpl)obj)._get_delegate();
      _ExtendedNamingContextFactoryStub stub = new _ExtendedNamingContextFactoryStub();
      stub._set_delegate(delegate);
      return stub;
    }
  }
} // class ExtendedNamingContextFactoryHelper
