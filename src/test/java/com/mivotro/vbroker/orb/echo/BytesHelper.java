package com.mivotro.vbroker.orb.echo;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;

/**
 * Helper of typedef echo::Bytes (sequence&lt;octet&gt;).
 */
public final class BytesHelper
{
  private static TypeCode _type;

  private static ORB _orb()
  {
    return ORB.init();
  }

  public static void insert(Any a, byte[] that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
    a.type(type());
    write(out, that);
    a.read_value(out.create_input_stream(), type());
  }

  public static byte[] extract(Any a)
  {
    return read(a.create_input_stream());
  }

  public static synchronized TypeCode type()
  {
    if (_type == null)
    {
      TypeCode _element_type = _orb().get_primitive_tc(TCKind.tk_octet);
      _type = _orb().create_sequence_tc(0, _element_type);
      _type = _orb().create_alias_tc(id(), "Bytes", _type);
    }
    return _type;
  }

  public static String id()
  {
    return "IDL:echo/Bytes:1.0";
  }

  public static byte[] read(org.omg.CORBA.portable.InputStream _is)
  {
    int _length = _is.read_ulong();
    byte[] _value = new byte[_length];
    _is.read_octet_array(_value, 0, _length);
    return _value;
  }

  public static void write(org.omg.CORBA.portable.OutputStream _os, byte[] _value)
  {
    _os.write_ulong(_value.length);
    _os.write_octet_array(_value, 0, _value.length);
  }
} // class BytesHelper
