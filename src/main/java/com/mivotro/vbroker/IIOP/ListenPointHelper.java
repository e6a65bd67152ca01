/*
 * Helper of the IDL struct IIOP::ListenPoint { string host; unsigned short port; }.
 */
package com.mivotro.vbroker.IIOP;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;

public final class ListenPointHelper
{
  private static TypeCode _type;

  public static void insert(Any a, ListenPoint that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
    a.type(type());
    write(out, that);
    a.read_value(out.create_input_stream(), type());
  }

  public static ListenPoint extract(Any a)
  {
    return read(a.create_input_stream());
  }

  public static synchronized TypeCode type()
  {
    if (_type == null)
    {
      ORB orb = ORB.init();
      StructMember[] members = {
        new StructMember("host", orb.get_primitive_tc(TCKind.tk_string), null),
        new StructMember("port", orb.get_primitive_tc(TCKind.tk_ushort), null)
      };
      _type = orb.create_struct_tc(id(), "ListenPoint", members);
    }
    return _type;
  }

  public static String id()
  {
    return "IDL:omg.org/IIOP/ListenPoint:1.0";
  }

  public static ListenPoint read(org.omg.CORBA.portable.InputStream _is)
  {
    ListenPoint value = new ListenPoint();
    value.host = _is.read_string();
    value.port = _is.read_ushort();
    return value;
  }

  public static void write(org.omg.CORBA.portable.OutputStream _os, ListenPoint value)
  {
    _os.write_string(value.host);
    _os.write_ushort(value.port);
  }
}
