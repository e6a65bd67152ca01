/*
 * Helper of the IDL interface gatekeeper::passthru::PassThruChannelFactory.
 */
package com.mivotro.vbroker.gatekeeper.passthru;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.ObjectImpl;

public final class PassThruChannelFactoryHelper
{
  private static TypeCode _type;

  public static void insert(Any a, PassThruChannelFactory that)
  {
    a.insert_Object(that, type());
  }

  public static synchronized TypeCode type()
  {
    if (_type == null)
      _type = ORB.init().create_interface_tc(id(), "PassThruChannelFactory");
    return _type;
  }

  public static String id()
  {
    return "IDL:mivotro.com/gatekeeper/passthru/PassThruChannelFactory:1.0";
  }

  public static PassThruChannelFactory read(org.omg.CORBA.portable.InputStream _is)
  {
    return narrow(_is.read_Object(_PassThruChannelFactoryStub.class), true);
  }

  public static PassThruChannelFactory narrow(org.omg.CORBA.Object obj)
  {
    return narrow(obj, false);
  }

  private static PassThruChannelFactory narrow(org.omg.CORBA.Object obj, boolean unchecked)
  {
    if (obj == null)
      return null;
    else if (obj instanceof PassThruChannelFactory)
      return (PassThruChannelFactory)obj;
    else if (!unchecked && !obj._is_a(id()))
      throw new org.omg.CORBA.BAD_PARAM();
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((ObjectImpl)obj)._get_delegate();
      _PassThruChannelFactoryStub stub = new _PassThruChannelFactoryStub();
      stub._set_delegate(delegate);
      return stub;
    }
  }
}
