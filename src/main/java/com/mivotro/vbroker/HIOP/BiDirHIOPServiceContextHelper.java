/*
 * Helper of the IDL struct HIOP::BiDirHIOPServiceContext { ListenPointList listen_points; } with
 * ListenPoint { string host; unsigned short port; string path; unsigned long reserved; }.
 */
package com.mivotro.vbroker.HIOP;

public final class BiDirHIOPServiceContextHelper
{
  public static BiDirHIOPServiceContext read(org.omg.CORBA.portable.InputStream _is)
  {
    BiDirHIOPServiceContext value = new BiDirHIOPServiceContext();
    value.listen_points = new ListenPoint[_is.read_ulong()];
    for (int i = 0; i < value.listen_points.length; i++)
      value.listen_points[i] = new ListenPoint(_is.read_string(), _is.read_ushort(), _is.read_string(), _is.read_ulong());
    return value;
  }

  public static void write(org.omg.CORBA.portable.OutputStream _os, BiDirHIOPServiceContext value)
  {
    _os.write_ulong(value.listen_points.length);
    for (int i = 0; i < value.listen_points.length; i++)
    {
      _os.write_string(value.listen_points[i].host);
      _os.write_ushort(value.listen_points[i].port);
      _os.write_string(value.listen_points[i].path);
      _os.write_ulong(value.listen_points[i].reserved);
    }
  }
}
