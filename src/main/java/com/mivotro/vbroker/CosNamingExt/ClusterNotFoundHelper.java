/*
 * Helper of exception CosNamingExt::ClusterNotFound.
 */
package com.mivotro.vbroker.CosNamingExt;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;

public final class ClusterNotFoundHelper
{
  private static TypeCode _type;

  public static void insert(Any a, ClusterNotFound that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
    a.type(type());
    write(out, that);
    a.read_value(out.create_input_stream(), type());
  }

  public static ClusterNotFound extract(Any a)
  {
    return read(a.create_input_stream());
  }

  public static synchronized TypeCode type()
  {
    if (_type == null)
    {
      ORB orb = ORB.init();
      StructMember[] _members = new StructMember[2];
      _members[0] = new StructMember("why", orb.create_enum_tc("IDL:omg.org/CosNamingExt/ClusterNotFoundReason:1.0",
        "ClusterNotFoundReason", new String[] { "missing_node", "not_cluster_context" }), null);
      _members[1] = new StructMember("rest_of_name", org.omg.CosNaming.NameHelper.type(), null);
      _type = orb.create_exception_tc(id(), "ClusterNotFound", _members);
    }
    return _type;
  }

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
