/*
 * Helper of IDL interface CosNamingExt::ClusterManager.
 */
package com.mivotro.vbroker.CosNamingExt;

import org.omg.CORBA.portable.ObjectImpl;

public final class ClusterManagerHelper
{
  public static String id()
  {
    return "IDL:omg.org/CosNamingExt/ClusterManager:1.0";
  }

  public static ClusterManager read(org.omg.CORBA.portable.InputStream _is)
  {
    return narrow(_is.read_Object(_ClusterManagerStub.class), true);
  }

  public static void write(org.omg.CORBA.portable.OutputStream _os, ClusterManager _value)
  {
    _os.write_Object(_value);
  }

  public static ClusterManager narrow(org.omg.CORBA.Object obj)
  {
    return narrow(obj, false);
  }

  private static ClusterManager narrow(org.omg.CORBA.Object obj, boolean unchecked)
  {
    if (obj == null)
      return null;
    else if (obj instanceof ClusterManager)
      return (ClusterManager)obj;
    else if (!unchecked && !obj._is_a(id()))
      throw new org.omg.CORBA.BAD_PARAM();
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((ObjectImpl)obj)._get_delegate();
      _ClusterManagerStub stub = new _ClusterManagerStub();
      stub._set_delegate(delegate);
      return stub;
    }
  }
} // class ClusterManagerHelper
