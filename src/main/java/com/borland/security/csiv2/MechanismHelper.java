package com.borland.security.csiv2;

import java.io.Serializable;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;

final public class MechanismHelper {

     private static ORB  _orb() { return ORB.init(); }

     // Private Type code..
     private static TypeCode    _type = null;

     /**
     * _read: Read the object from the input stream
     *
     * @param inS - stream to read from
     * @return the object read
     */
     public static Mechanism read(org.omg.CORBA.portable.InputStream inS) {
          if(!(inS instanceof org.omg.CORBA_2_3.portable.InputStream)) {
               throw new BAD_PARAM();
          }
          org.omg.CORBA_2_3.portable.InputStream in =
               (org.omg.CORBA_2_3.portable.InputStream)inS;

          return (com.borland.security.csiv2.Mechanism)
               in.read_value( id() );
     }
      /**
     *  _write: Write an object to an output stream
     *
     * @param outS - stream to write to
     * @param object - the object to write
     */
     public static void write(org.omg.CORBA.portable.OutputStream outS,
                              com.borland.security.csiv2.Mechanism object) {
          if(!(outS instanceof org.omg.CORBA_2_3.portable.OutputStream)) {
               throw new BAD_PARAM();
          }
          org.omg.CORBA_2_3.portable.OutputStream out =
               (org.omg.CORBA_2_3.portable.OutputStream)outS;

          out.write_value( object, id() );
     }

     /**
     * _insert: Marshal a Mechanism into an Any
     *
     * @param any  the any to insert into
     * @param _val  - the object to write
     */
     public static void insert(org.omg.CORBA.Any any,com.borland.security.csiv2.Mechanism _val) {
          any.insert_Value(_val, type() );
     }

     /**
     * _extract: extract a Mechanism from an Any
     *
     * @param any - extract from
     * @return the extracted Mechanism
     */
     public static com.borland.security.csiv2.Mechanism extract(org.omg.CORBA.Any any) {
          if ( !any.type().equivalent( type() ) ) {
               throw new org.omg.CORBA.BAD_TYPECODE();
          }
          Serializable _val = any.extract_Value();

          if(_val instanceof com.borland.security.csiv2.Mechanism) {
               return (com.borland.security.csiv2.Mechanism)_val;
          } else {
               throw new BAD_PARAM(
                    "error extracting com.borland.security.csiv2.Mechanism from any");
          }
     }

     /**
     * _type: obtaion TypeCode for this instance of an Mechanism
     *
     * @return the type_code
     */

     private static boolean _initializing = false;
     public static org.omg.CORBA.TypeCode  type() {

          if(_type == null) {
               synchronized(TypeCode.class) {
                     if (_type == null) {
                         if(_initializing) {
                              return _orb().create_recursive_tc(id());
                         } else {
                              _initializing = true;   // we're gonna be initializing..

                              // Create Type Code body..
                              org.omg.CORBA.ValueMember _members[] = new org.omg.CORBA.ValueMember[0];

                              _type = _orb().create_value_tc(id(),"Mechanism",
                                   org.omg.CORBA.VM_ABSTRACT.value,
                                   null,
                                   _members);

                              _initializing = false; // we're done initializing
                         } // initializing
                    }
               } // synchronized
          }
          return _type;
     }

     public static String id() {
          return "IDL:borland.com/csiv2/Mechanism:1.0";
     }
}
