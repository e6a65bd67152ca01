/*
 * Marshals the boxed value type Pass, whose content is a char sequence, as a Java char[]. The
 * static read and write hand the stream to the CORBA 2.3 value methods with the shared instance,
 * which call back read_value and write_value for the content. insert and extract go through Any
 * using the value-box type code that type() builds once and caches.
 */
package com.mivotro.security.CORBAsec;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.BAD_TYPECODE;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;

public final class PassHelper implements org.omg.CORBA.portable.BoxedValueHelper
{
// *************************************************************************
// *   1. operator read, write, insert, extract                     *
// *   2. variable fields representing the IDL type.                *
// *   3. initialising _type method and other utilitys              *
// *************************************************************************

// Hold operator for use in ANY operations.
private static ORB _orb ()
  {
    return org.omg.CORBA.ORB.init();
  }


/**
 * One instance serves every call as the BoxedValueHelper handed to the value streams.
 */
private static final PassHelper _instance = new PassHelper();

public static char[] read(org.omg.CORBA.portable.InputStream istream)
  {
    // Only CORBA 2.3 streams offer read_value with a helper, so plain streams raise BAD_PARAM.
    if( !(istream instanceof org.omg.CORBA_2_3.portable.InputStream) )
      throw new BAD_PARAM();
    return (char[])((org.omg.CORBA_2_3.portable.InputStream)istream).read_value(_instance);
  }


public static void write(org.omg.CORBA.portable.OutputStream ostream, char[] value)
  {
    if( !(ostream instanceof org.omg.CORBA_2_3.portable.OutputStream) )
      throw new BAD_PARAM();
    ((org.omg.CORBA_2_3.portable.OutputStream)ostream).write_value(value, _instance);
  }


public static void insert(final org.omg.CORBA.Any a, char[] t)
{
	a.insert_Value(t, type());
}

public static char[] extract(org.omg.CORBA.Any a)
  {
    // An Any whose type code is not equivalent to Pass fails with BAD_TYPECODE before extraction
    // is attempted.
    if( !a.type().equivalent( type() ) ) throw new BAD_TYPECODE();
    java.io.Serializable s = a.extract_Value();
    if( s instanceof char[] ) return (char[]) s;
    throw new BAD_PARAM("error extracting char[] from any");
  }

static Class typeCodeClass;
private static TypeCode _type;

public static TypeCode type()
  {
    if(_type == null) {
      // The TypeCode class object serves as the lock; the inner null test stops a second thread
      // from building the type code again.
      synchronized( typeCodeClass==null? typeCodeClass=classForName("org.omg.CORBA.TypeCode"): typeCodeClass) {
       if(_type == null) {
        TypeCode memberType = _orb().create_sequence_tc(0, _orb().get_primitive_tc(TCKind.tk_char));
        _type = _orb().create_value_box_tc(id(), "Pass", memberType);
      }
     }
    }
    return _type;
  }

public static String id()
  {
    return "IDL:mivotro.com/CORBAsec/Pass:1.0";
  }

public java.io.Serializable read_value(org.omg.CORBA.portable.InputStream istream)
  {
    char[] value;
    {
      // The length prefix is a long: negative raises MARSHAL, zero yields the shared
      // UserHelper.EMPTY_LIST, and e.g. 3 reads three chars into a new array.
      int l_value6631 = istream.read_long();
      if(l_value6631 < 0)
        throw new MARSHAL("Invalid sequence length: " + l_value6631);
      if(l_value6631 != 0) {
        value = new char[l_value6631];
        istream.read_char_array(value, 0, l_value6631);
      } else
        value = UserHelper.EMPTY_LIST;
    }
    return (java.io.Serializable) value;
  }

public void write_value(org.omg.CORBA.portable.OutputStream ostream, java.io.Serializable value)
  {
	if( !(value instanceof char[]) ) throw new MARSHAL();
	char[] obj = (char[])value;
    if (null == obj)
        throw new BAD_PARAM("Null parameter");
    // Writes the length and then the chars, the layout read_value expects.
    ostream.write_long(obj.length);
	ostream.write_char_array(obj, 0, obj.length);
  }

/**
 * Gives the value streams the repository id that id() returns.
 */
public String get_id()
  {
    return id();
  }

static Class classForName(String className) {
      try {
          return Class.forName(className);
      } catch( ClassNotFoundException ex ) {
          // need to throw a NoClassDefFoundError
          throw new NoClassDefFoundError( ex.getMessage() );
      }
  }


}
