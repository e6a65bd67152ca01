/*
 * Helper of IDL interface CosNamingExt::ExtendedNamingContextFactory.
 */
package com.mivotro.vbroker.CosNamingExt;

import org.omg.CORBA.portable.ObjectImpl;

public final class ExtendedNamingContextFactoryHelper
{
  public static String id()
  {
    return "IDL:omg.org/CosNamingExt/ExtendedNamingContextFactory:1.0";
  }

  public static ExtendedNamingContextFactory narrow(org.omg.CORBA.Object obj)
  {
    return narrow(obj, false);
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
