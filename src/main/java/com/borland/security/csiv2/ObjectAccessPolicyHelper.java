/*
 * Moves ObjectAccessPolicy references into and out of CORBA Any values and CDR streams, and turns
 * generic object references into ObjectAccessPolicy instances. insert and extract use the
 * VisiBroker Any's abstract-interface calls when they can. Otherwise they round-trip the value
 * through write and read on a stream made from the Any. Every conversion of a plain remote
 * reference ends in the private narrow, which wraps the reference's delegate in a new
 * _ObjectAccessPolicyStub. The type code is built on the first call to type() and then cached in a
 * static field shared by all callers.
 */
package com.borland.security.csiv2;

import com.mivotro.vbroker.CORBA.BindOptions;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;

public final class ObjectAccessPolicyHelper
{

  /**
   * Without the VisiBroker Any, the value is marshalled into a scratch output stream and then read
   * back into the Any with the abstract-interface type code, so the Any ends up holding the
   * encoded form.
   */
  public static void insert(Any a, ObjectAccessPolicy that)
  {
    if (a instanceof com.mivotro.vbroker.CORBA.Any)
    {
      com.mivotro.vbroker.CORBA.Any intrAny =
        (com.mivotro.vbroker.CORBA.Any) a;
      intrAny.insert_Abstract(that, type());
      return;
    }

    org.omg.CORBA.portable.OutputStream ostream = a.create_output_stream();
    write(ostream, that);
    a.read_value(ostream.create_input_stream(), type());
  }

  public static ObjectAccessPolicy extract(Any a)
  {
    java.lang.Object o = null;
    ObjectAccessPolicy result = null;

    if (a instanceof com.mivotro.vbroker.CORBA.Any)
    {
      com.mivotro.vbroker.CORBA.Any intrAny =
        (com.mivotro.vbroker.CORBA.Any) a;
      o = intrAny.extract_Abstract();
    }
    else
      o = read(a.create_input_stream());

    // A local implementation comes back unchanged. A remote reference (an ObjectImpl) goes through
    // the checked narrow, which asks the remote object whether it supports id() and throws
    // BAD_PARAM if it does not. Anything else, including null, also gives BAD_PARAM.
    if (o instanceof org.omg.CORBA.portable.ObjectImpl)
      result = narrow((org.omg.CORBA.Object) o);
    else if (o instanceof ObjectAccessPolicy)
      result = (ObjectAccessPolicy) o;
    else
      throw new org.omg.CORBA.BAD_PARAM();

    return result;
  }

  private static TypeCode _type;

  private static boolean _initializing = false;

  public static TypeCode type()
  {
    if (_type == null)
      // There is no "this" in this static method, so synchronize on a
      // class object.
      synchronized(TypeCode.class)
      {
        // check again in case the previous holder of the lock assigned it
        if (_type == null)
        {
         // ORB.init() with no arguments returns the default singleton ORB, so the type code comes
         // from that ORB and not from any ORB the caller is using.
         _type = _orb().create_abstract_interface_tc(id(), "ObjectAccessPolicy");
        }
      }
    return _type;
  }

  /**
   * The same repository id is used for the type code, for the remote _is_a check in narrow and for
   * the lookup in bind.
   */
  public static String id()
  {
    return "IDL:borland.com/csiv2/ObjectAccessPolicy:1.0";
  } // id


  public static ObjectAccessPolicy read(org.omg.CORBA.portable.InputStream stream)
  {
    java.lang.Object o = null;
    // Abstract interfaces need the CORBA 2.3 stream API, so any older stream is refused with
    // BAD_PARAM before anything is read.
    if (stream instanceof org.omg.CORBA_2_3.portable.InputStream)
      o = ((org.omg.CORBA_2_3.portable.InputStream)stream).
            read_abstract_interface();
    else
      throw new org.omg.CORBA.BAD_PARAM();
    // A reference read from the wire is wrapped without a remote _is_a round trip. A value that is
    // neither a reference nor a local ObjectAccessPolicy, including null, is reported as MARSHAL.
    if (o instanceof org.omg.CORBA.portable.ObjectImpl)
      return narrow((org.omg.CORBA.Object) o, true); // unchecked narrow
    else if (o instanceof ObjectAccessPolicy)
      return (ObjectAccessPolicy) o;
    else
      throw new org.omg.CORBA.MARSHAL();
  }


  public static void write(org.omg.CORBA.portable.OutputStream stream, ObjectAccessPolicy s)
  {
    if (stream instanceof org.omg.CORBA_2_3.portable.OutputStream)
      ((org.omg.CORBA_2_3.portable.OutputStream)stream).
         write_abstract_interface(s);
    else
      throw new org.omg.CORBA.BAD_PARAM();
  }


  private static ORB _orb()
  {
    return ORB.init();
  } // _orb


  /**
   * This is the public checked narrow. An argument that is neither an ObjectAccessPolicy nor a
   * CORBA object, including null, gives BAD_PARAM, so the private narrow's null case is never
   * reached from here.
   */
  public static ObjectAccessPolicy narrow(java.lang.Object obj)
  {
    if (obj instanceof ObjectAccessPolicy)
      return (ObjectAccessPolicy) obj;
    else if (obj instanceof org.omg.CORBA.Object)
      return narrow((org.omg.CORBA.Object) obj, false);
    else
      throw new org.omg.CORBA.BAD_PARAM();
  }


  public static ObjectAccessPolicy unchecked_narrow(org.omg.CORBA.Object obj)
  {
    return narrow(obj, true);
  }

  /**
   * An is_a value of true skips the remote type check. A null argument returns null, and a local
   * implementation is returned as it is. Otherwise the new stub takes over obj's delegate, so both
   * objects refer to the same remote target. obj must be an ObjectImpl, or the cast throws
   * ClassCastException.
   */
  private static ObjectAccessPolicy narrow
    (org.omg.CORBA.Object obj, boolean is_a)
  {
    if (obj == null)
      return null;

    if (obj instanceof ObjectAccessPolicy)
      return (ObjectAccessPolicy) obj;

    if (!is_a)
    {
      if (!obj._is_a(id()))
        throw new org.omg.CORBA.BAD_PARAM();
    }

    com.borland.security.csiv2._ObjectAccessPolicyStub impl =
      new com.borland.security.csiv2._ObjectAccessPolicyStub();

    org.omg.CORBA.portable.ObjectImpl imple =
      (org.omg.CORBA.portable.ObjectImpl) obj;
    impl._set_delegate(imple._get_delegate());
    return impl;
  }

  public static ObjectAccessPolicy bind(org.omg.CORBA.ORB orb)
  {
    return ObjectAccessPolicyHelper.bind(orb, null, null, null);
  }

  public static ObjectAccessPolicy bind(org.omg.CORBA.ORB orb, String name)
  {
    return ObjectAccessPolicyHelper.bind(orb, name, null, null);
  }

  /**
   * bind is offered only by a VisiBroker ORB; any other ORB gives BAD_PARAM. The lookup is by this
   * type's repository id plus an optional name and host, and the result is wrapped without an
   * _is_a check.
   */
  public static ObjectAccessPolicy bind(
    org.omg.CORBA.ORB orb, String name, String host, BindOptions options)
  {
    com.mivotro.vbroker.CORBA.ORB _orb;
    if (orb instanceof com.mivotro.vbroker.CORBA.ORB)
      _orb = ((com.mivotro.vbroker.CORBA.ORB) orb);
    else
      throw new org.omg.CORBA.BAD_PARAM();

    return narrow(_orb.bind(id(), name, host, options), true);
  }

  public static ObjectAccessPolicy bind
    (org.omg.CORBA.ORB orb, String name, byte[] key)
  {
    return ObjectAccessPolicyHelper.bind(orb, name, key, null, null);
  }

  /**
   * This overload binds by name and object key instead of repository id. No _is_a check is made on
   * the result.
   */
  public static ObjectAccessPolicy bind(
    org.omg.CORBA.ORB orb, String name, byte[] key,
    String host, BindOptions options)
  {
    com.mivotro.vbroker.CORBA.ORB _orb;
    if (orb instanceof com.mivotro.vbroker.CORBA.ORB)
      _orb = ((com.mivotro.vbroker.CORBA.ORB) orb);
    else
      throw new org.omg.CORBA.BAD_PARAM();

    return narrow(_orb.bind(name, key, host, options), true);
  }

  /**
   * These instance methods let a helper object act as a generic marshaller for this type.
   * write_Object refuses any other type with BAD_PARAM.
   */
  public java.lang.Object read_Object(org.omg.CORBA.portable.InputStream istream)
  {
    return read(istream);
  } // read_Object


  public void write_Object(org.omg.CORBA.portable.OutputStream ostream, java.lang.Object obj)
  {
    if (!(obj instanceof ObjectAccessPolicy))
      throw new org.omg.CORBA.BAD_PARAM();

    write(ostream, (ObjectAccessPolicy) obj);
  } // write_Object


  public java.lang.String get_id()
  {
    return id();
  } // get_id


  public org.omg.CORBA.TypeCode get_type()
  {
    return type();
  }


}
