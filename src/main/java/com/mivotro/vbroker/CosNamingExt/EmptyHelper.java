/*
 * Helper of exception CosNamingExt::Empty.
 */
package com.mivotro.vbroker.CosNamingExt;

public final class EmptyHelper
{
  public static String id()
  {
    return "IDL:omg.org/CosNamingExt/Cluster/Empty:1.0";
  }

  public static Empty read(org.omg.CORBA.portable.InputStream _is)
  {
    // the repository id comes first
    _is.read_string();
    return new Empty();
  }

  public static void write(org.omg.CORBA.portable.OutputStream _os, Empty _value)
  {
    _os.write_string(id());
  }
} // class EmptyHelper
