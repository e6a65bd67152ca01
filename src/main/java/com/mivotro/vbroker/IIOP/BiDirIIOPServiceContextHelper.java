/*
 * Helper of the IDL struct IIOP::BiDirIIOPServiceContext { ListenPointList listen_points; }.
 */
package com.mivotro.vbroker.IIOP;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;

public final class BiDirIIOPServiceContextHelper
{
  private static TypeCode _type;

  public static void insert(Any a, BiDirIIOPServiceContext that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
    a.type(type());
    write(out, that);
    a.read_value(out.create_input_stream(), type());
  }

  public static BiDirIIOPServiceContext extract(Any a)
  {
    return read(a.create_input_stream());
  }

  public static synchronized TypeCode type()
  {
    if (_type == null)
    {
      ORB orb = ORB.init();
      TypeCode list = orb.create_alias_tc("IDL:omg.org/IIOP/ListenPointList:1.0", "ListenPointList",
                                          orb.create_sequence_tc(0, ListenPointHelper.type()));
      StructMember[] members = {
        new StructMember("listen_points", list, null)
      };
      _type = orb.create_struct_tc(id(), "BiDirIIOPServiceContext", members);
    }
    return _type;
  }

  public static String id()
  {
    return "IDL:omg.org/IIOP/BiDirIIOPServiceContext:1.0";
  }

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
