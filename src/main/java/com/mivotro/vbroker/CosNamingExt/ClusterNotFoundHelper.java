/*
 * Helper of exception CosNamingExt::ClusterNotFound.
 */
package com.mivotro.vbroker.CosNamingExt;

public final class ClusterNotFoundHelper
{
  public static String id()
  {
    return "IDL:omg.org/CosNamingExt/ClusterManager/ClusterNotFound:1.0";
  }

  public static ClusterNotFound read(org.omg.CORBA.portable.InputStream _is)
  {
    ClusterNotFound _value = new ClusterNotFound();
    // the repository id comes first
    _is.read_string();
    _value.why = ClusterNotFoundReason.from_int(_is.read_long());
    _value.rest_of_name = org.omg.CosNaming.NameHelper.read(_is);
    return _value;
  }

  public static void write(org.omg.CORBA.portable.OutputStream _os, ClusterNotFound _value)
  {
    _os.write_string(id());
    _os.write_long(_value.why.value());
    org.omg.CosNaming.NameHelper.write(_os, _value.rest_of_name);
  }
} // class ClusterNotFoundHelper
