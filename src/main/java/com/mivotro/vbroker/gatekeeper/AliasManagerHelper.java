/*
 * Helper of the IDL interface gatekeeper::AliasManager.
 */
package com.mivotro.vbroker.gatekeeper;

import org.omg.CORBA.portable.ObjectImpl;

public final class AliasManagerHelper
{
  public static String id()
  {
    return "IDL:mivotro.com/gatekeeper/AliasManager:1.0";
  }

  public static AliasManager narrow(org.omg.CORBA.Object obj)
  {
    return narrow(obj, false);
  }

  public static AliasManager unchecked_narrow(org.omg.CORBA.Object obj)
  {
    return narrow(obj, true);
  }

  private static AliasManager narrow(org.omg.CORBA.Object obj, boolean unchecked)
  {
    if (obj == null)
      return null;
    else if (obj instanceof AliasManager)
      return (AliasManager)obj;
    else if (!unchecked && !obj._is_a(id()))
      throw new org.omg.CORBA.BAD_PARAM();
    else
    {
      _AliasManagerStub stub = new _AliasManagerStub();
      stub._set_delegate(((ObjectImpl)obj)._get_delegate());
      return stub;
    }
  }
}
