package com.mivotro.vbroker.orb.echo;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;

public final class OopsHelper
{
  private static TypeCode _type;

  private static ORB _orb()
  {
    return ORB.init();
  }

  public static void insert(Any a, Oops that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
    a.type(type());
    write(out, that);
    a.read_value(out.create_input_stream(), type());
  }

  public static Oops extract(Any a)
  {
    return read(a.create_input_stream());
  }

  public static synchronized TypeCode type()
  {
    if (_type == null)
    {
      StructMember[] _members = new StructMember[2];
      _members[0] = new StructMember("reason", _orb().get_primitive_tc(TCKind.tk_string), null);
      _members[1] = new StructMember("code", _orb().get_primitive_tc(TCKind.tk_long), null);
      _type = _orb().create_exception_tc(id(), "Oops", _members);
    }
    return _type;
  }

  public static String id()
  {
    return "IDL:echo/Oops:1.0";
  }

  public static Oops read(org.omg.CORBA.portable.InputStream _is)
  {
    Oops _value = new Oops();
    // the repository id comes first
    _is.read_string();
    _value.reason = _is.read_string();
    _value.code = _is.read_long();
    return _value;
  }

  public static void write(org.omg.CORBA.portable.OutputStream _os, Oops _value)
  {
    _os.write_string(id());
    _os.write_string(_value.reason);
    _os.write_long(_value.code);
  }
} // class OopsHelper
