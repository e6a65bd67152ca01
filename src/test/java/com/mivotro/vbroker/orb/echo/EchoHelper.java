package com.mivotro.vbroker.orb.echo;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.ObjectImpl;

public final class EchoHelper
{
  private static TypeCode _type;

  private static ORB _orb()
  {
    return ORB.init();
  }

  public static void insert(Any a, Echo that)
  {
    a.insert_Object(that, type());
  }

  public static Echo extract(Any a)
  {
    return narrow(a.extract_Object());
  }

  public static synchronized TypeCode type()
  {
    if (_type == null)
      _type = _orb().create_interface_tc(id(), "Echo");
    return _type;
  }

  public static String id()
  {
    return "IDL:echo/Echo:1.0";
  }

  public static Echo read(org.omg.CORBA.portable.InputStream _is)
  {
    return narrow(_is.read_Object(_EchoStub.class), true);
  }

  public static void write(org.omg.CORBA.portable.OutputStream _os, Echo _value)
  {
    _os.write_Object(_value);
  }

  public static Echo narrow(org.omg.CORBA.Object obj)
  {
    return narrow(obj, false);
  }

  public static Echo unchecked_narrow(org.omg.CORBA.Object obj)
  {
    return narrow(obj, true);
  }

  private static Echo narrow(org.omg.CORBA.Object obj, boolean unchecked)
  {
    if (obj == null)
      return null;
    else if (obj instanceof Echo)
      return (Echo)obj;
    else if (!unchecked && !obj._is_a(id()))
      throw new org.omg.CORBA.BAD_PARAM();
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((ObjectImpl)obj)._get_delegate();
      _EchoStub stub = new _EchoStub();
      stub._set_delegate(delegate);
      return stub;
    }
  }
} // class EchoHelper
