/*
 * Helper of the IDL sequence gatekeeper::Strings (sequence<string>).
 */
package com.mivotro.vbroker.gatekeeper;

import org.omg.CORBA.Any;
import org.omg.CORBA.TypeCode;

public final class StringsHelper
{
  private static TypeCode _type;

  public static void insert(Any a, String[] that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
    a.type(type());
    write(out, that);
    a.read_value(out.create_input_stream(), type());
  }

  public static synchronized TypeCode type()
  {
    if (_type == null)
    {
      org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
      _type = orb.create_alias_tc("IDL:mivotro.com/gatekeeper/Strings:1.0", "Strings",
        orb.create_sequence_tc(0, orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_string)));
    }
    return _type;
  }

  public static String[] read(org.omg.CORBA.portable.InputStream _is)
  {
    String[] value = new String[_is.read_ulong()];
    for (int i = 0; i < value.length; i++)
      value[i] = _is.read_string();
    return value;
  }

  public static void write(org.omg.CORBA.portable.OutputStream _os, String[] value)
  {
    _os.write_ulong(value.length);
    for (int i = 0; i < value.length; i++)
      _os.write_string(value[i]);
  }
}
