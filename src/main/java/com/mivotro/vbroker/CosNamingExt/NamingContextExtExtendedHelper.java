/*
 * Helper of IDL interface CosNamingExt::NamingContextExtExtended.
 */
package com.mivotro.vbroker.CosNamingExt;

import org.omg.CORBA.portable.ObjectImpl;

public final class NamingContextExtExtendedHelper
{
  public static String id()
  {
    return "IDL:omg.org/CosNamingExt/NamingContextExtExtended:1.0";
  }

  public static NamingContextExtExtended narrow(org.omg.CORBA.Object obj)
  {
    return narrow(obj, false);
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
