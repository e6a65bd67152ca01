/*
 * Helper of the sequence of CosNamingExt::Cluster that ClusterManager::clusters returns.
 */
package com.mivotro.vbroker.CosNamingExt;

public final class ClusterSeqHelper
{
  public static Cluster[] read(org.omg.CORBA.portable.InputStream _is)
  {
    Cluster[] _value = new Cluster[_is.read_ulong()];
    for (int i = 0; i < _value.length; i++)
      _value[i] = ClusterHelper.read(_is);
    return _value;
  }

  public static void write(org.omg.CORBA.portable.OutputStream _os, Cluster[] _value)
  {
    _os.write_ulong(_value.length);
    for (int i = 0; i < _value.length; i++)
      ClusterHelper.write(_os, _value[i]);
  }
} // class ClusterSeqHelper
