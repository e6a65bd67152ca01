/*
 * Helper of exception CosNamingExt::Empty.
 */
package com.mivotro.vbroker.CosNamingExt;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;

public final class EmptyHelper
{
  private static TypeCode _type;

  public static void insert(Any a, Empty that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
    a.type(type());
    write(out, that);
    a.read_value(out.create_input_stream(), type());
  }

  public static Empty extract(Any a)
  {
    return read(a.create_input_stream());
  }

  public static synchronized TypeCode type()
  {
    if (_type == null)
      _type = ORB.init().create_exception_tc(id(), "Empty", new StructMember[0]);
    return _type;
  }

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
