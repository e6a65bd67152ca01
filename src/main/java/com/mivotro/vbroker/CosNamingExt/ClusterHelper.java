/*
 * Helper of IDL interface CosNamingExt::Cluster.
 */
package com.mivotro.vbroker.CosNamingExt;

import org.omg.CORBA.portable.ObjectImpl;

public final class ClusterHelper
{
  public static String id()
  {
    return "IDL:omg.org/CosNamingExt/Cluster:1.0";
  }

  public static Cluster read(org.omg.CORBA.portable.InputStream _is)
  {
    return narrow(_is.read_Object(_ClusterStub.class), true);
  }

  public static void write(org.omg.CORBA.portable.OutputStream _os, Cluster _value)
  {
    _os.write_Object(_value);
  }

  public static Cluster narrow(org.omg.CORBA.Object obj)
  {
    return narrow(obj, false);
  }

  public static Cluster unchecked_narrow(org.omg.CORBA.Object obj)
  {
    return narrow(obj, true);
  }

  private static Cluster narrow(org.omg.CORBA.Object obj, boolean unchecked)
  {
    if (obj == null)
      return null;
    else if (obj instanceof Cluster)
      return (Cluster)obj;
    else if (!unchecked && !obj._is_a(id()))
      throw new org.omg.CORBA.BAD_PARAM();
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((ObjectImpl)obj)._get_delegate();
      _ClusterStub stub = new _ClusterStub();
      stub._set_delegate(delegate);
      return stub;
    }
  }
} // class ClusterHelper
