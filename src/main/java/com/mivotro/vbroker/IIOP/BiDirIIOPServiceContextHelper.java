/*
 * Helper of the IDL struct IIOP::BiDirIIOPServiceContext { ListenPointList listen_points; }.
 */
package com.mivotro.vbroker.IIOP;

public final class BiDirIIOPServiceContextHelper
{
  public static BiDirIIOPServiceContext read(org.omg.CORBA.portable.InputStream _is)
  {
    BiDirIIOPServiceContext value = new BiDirIIOPServiceContext();
    value.listen_points = new ListenPoint[_is.read_ulong()];
    for (int i = 0; i < value.listen_points.length; i++)
      value.listen_points[i] = ListenPointHelper.read(_is);
    return value;
  }

  public static void write(org.omg.CORBA.portable.OutputStream _os, BiDirIIOPServiceContext value)
  {
    _os.write_ulong(value.listen_points.length);
    for (int i = 0; i < value.listen_points.length; i++)
      ListenPointHelper.write(_os, value.listen_points[i]);
  }
}
