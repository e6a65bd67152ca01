/*
 * Marshals the CreationImplDef struct for CORBA. insert and extract move it into and out of an
 * Any, read and write handle its seven fields on a stream, and type builds a struct TypeCode once
 * and then caches it. read and write must keep the same field order as the members array in type,
 * because the stream carries no field names.
 */
package com.mivotro.vbroker.extension;

import org.omg.CORBA.OctetSequenceHelper;
import org.omg.CORBA.ReferenceDataHelper;
import org.omg.CORBA.RepositoryIdHelper;

public final class CreationImplDefHelper
{
  private static org.omg.CORBA.ORB _orb() {
    return org.omg.CORBA.ORB.init();
  }

  public static void insert(org.omg.CORBA.Any any, com.mivotro.vbroker.extension.CreationImplDef s) {
    any.insert_Streamable(new com.mivotro.vbroker.extension.CreationImplDefHolder(s));
  }

  public static com.mivotro.vbroker.extension.CreationImplDef extract(org.omg.CORBA.Any any) {
    CreationImplDef result;
    // The vendor Any can hand back the stored Holder value directly; any other Any is decoded by
    // reading the value from its input stream.
    if (any instanceof com.mivotro.vbroker.CORBA.Any) {
      CreationImplDefHolder h = new CreationImplDefHolder();
      ((com.mivotro.vbroker.CORBA.Any)any).extract_Streamable(h);
      result = h.value;
    }
    else {
      result = read(any.create_input_stream());
    }
    return result;
  }

    private static boolean _inited = false;
    private static boolean _initing = false;
    private static org.omg.CORBA.TypeCode _type;
    public static org.omg.CORBA.TypeCode type() {
	// The check is repeated under the TypeCode class lock so the struct TypeCode is built once.
	// _initing marks a build in progress, so a re-entrant call to type() during the build gets a
	// recursive TypeCode for this id instead of looping.
	if (_type == null) {
      synchronized (org.omg.CORBA.TypeCode.class) {
		if (_type == null) {
		    // check for recursion
		    if (_initing) {
                return _orb().create_recursive_tc(id());
		    }
		    _initing = true;
            org.omg.CORBA.StructMember[] members = new org.omg.CORBA.StructMember[7];
            members[0] = new org.omg.CORBA.StructMember("repository_id",RepositoryIdHelper.type(),null);
            members[1] = new org.omg.CORBA.StructMember("object_name",  _orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_string),null);
            members[2] = new org.omg.CORBA.StructMember("id",           ReferenceDataHelper.type(),null);
            members[3] = new org.omg.CORBA.StructMember("path_name",    _orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_string),null);
            members[4] = new org.omg.CORBA.StructMember("activation_policy",PolicyHelper.type(),null);
            members[5] = new org.omg.CORBA.StructMember("args",         org.omg.CORBA.StringSequenceHelper.type(),null);
            members[6] = new org.omg.CORBA.StructMember("env",          org.omg.CORBA.StringSequenceHelper.type(),null);
            _type = _orb().create_struct_tc(id(), "CreationImplDef", members);
            _initing=false;
		}
	    }
    }
      return _type;
    }

  public static String id() {
    return "IDL:mivotro.com/extension/CreationImplDef:1.0";
  }

  /**
   * Fills a new CreationImplDef in the same order that write emits: repository id, object name, id
   * octets, path name, policy, args, env.
   */
  public static CreationImplDef read(org.omg.CORBA.portable.InputStream istream) {
    CreationImplDef value = new CreationImplDef();
    value.repository_id = istream.read_string();
    value.object_name  = istream.read_string();
    value.id  = OctetSequenceHelper.read(istream);
    value.path_name = istream.read_string();
    value.activation_policy = PolicyHelper.read(istream);
    value.args = org.omg.CORBA.StringSequenceHelper.read(istream);
    value.env  = org.omg.CORBA.StringSequenceHelper.read(istream);
    return value;
  }

  /**
   * Mirrors read, so changing the order in only one of the two breaks round-tripping.
   */
  public static void write(org.omg.CORBA.portable.OutputStream ostream, CreationImplDef value) {
    ostream.write_string(value.repository_id);
    ostream.write_string(value.object_name);
    OctetSequenceHelper.write(ostream,value.id);
    ostream.write_string(value.path_name);
    PolicyHelper.write(ostream,value.activation_policy);
    org.omg.CORBA.StringSequenceHelper.write(ostream,value.args);
    org.omg.CORBA.StringSequenceHelper.write(ostream,value.env);
  }

}
