/*
 * Helper for the HostnameSeq alias of a string sequence: marshalling, Any insertion and extraction
 * all go through the standard StringSequenceHelper and StringSequenceHolder, and type() builds the
 * alias TypeCode once and caches it.
 */
package com.mivotro.vbroker.ObjLocation;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;

public final class HostnameSeqHelper
{
  private static TypeCode _type;

  /**
   * ORB.init() with no arguments returns the singleton ORB, used here only to create type codes.
   */
  private static ORB _orb()
  {
    return ORB.init();
  }

  public static final String[] EMPTY_LIST = new String[0];

  public static String[] read(org.omg.CORBA.portable.InputStream _is)
  {
    String[] _result_String_var = null;
    _result_String_var = org.omg.CORBA.StringSequenceHelper.read(_is);

    return _result_String_var;
  }

  public static void write(org.omg.CORBA.portable.OutputStream _os, String[] _value)
  {
    org.omg.CORBA.StringSequenceHelper.write(_os, _value);

  }

  public static void insert(Any _a, String[] _value)
  {
    _a.type(type());
    _a.type(org.omg.CORBA.StringSequenceHelper.type());
	_a.insert_Streamable(new org.omg.CORBA.StringSequenceHolder(_value));

  }

  public static String[] extract(Any a)
  {
    org.omg.CORBA.StringSequenceHolder _holder = null;

	// An Any that is a com.mivotro.vbroker.CORBA.Any can fill a holder directly; any other Any is
	// read back from its input stream.
	if ( a instanceof com.mivotro.vbroker.CORBA.Any ) {
		_holder =
			new org.omg.CORBA.StringSequenceHolder();

		((com.mivotro.vbroker.CORBA.Any)a).extract_Streamable(_holder);

		return _holder.value;
	} else {
		return org.omg.CORBA.StringSequenceHelper.read(a.create_input_stream());
	}	
  }

  private static boolean _initializing;
  /**
   * Creates the TypeCode lazily; the null check is repeated inside a lock on the TypeCode class
   * object so that racing threads do not each create and store their own alias.
   */
  public static TypeCode type()
  {
   if( _type == null)
    {
      Class type_code_cls = null;
      if(typeCodeClass == null)
      {
        type_code_cls = loadClass("org.omg.CORBA.TypeCode");
        typeCodeClass = type_code_cls;
      }
      else
        type_code_cls = typeCodeClass;

      synchronized(type_code_cls)
      {
        if(_type == null )
        {
          TypeCode _element_type = org.omg.CORBA.StringSequenceHelper.type();
          _type = _orb().create_alias_tc(id(), "HostnameSeq", _element_type);
        }
      }

    }
    return _type;
  }

  public static String id()
  {
    return "IDL:visigenic.com/ObjLocation/HostnameSeq:1.0";
  }

  static Class typeCodeClass;
  /**
   * A missing class is reported as NoClassDefFoundError carrying the original message.
   */
  static Class loadClass(String s)
  {
    try
    {
      return Class.forName(s);
    }
    catch(ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
