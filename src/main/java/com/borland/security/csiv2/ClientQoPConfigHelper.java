package com.borland.security.csiv2;

import java.io.Serializable;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;

final public class ClientQoPConfigHelper {

     private static ORB  _orb() { return ORB.init(); }

     // Private Type code..
     private static TypeCode    _type = null;

     /**
     * _read: Read the object from the input stream
     *
     * @param inS - stream to read from
     * @return the object read
     */
     public static ClientQoPConfig read(org.omg.CORBA.portable.InputStream inS) {
          if(!(inS instanceof org.omg.CORBA_2_3.portable.InputStream)) {
               throw new BAD_PARAM();
          }
          org.omg.CORBA_2_3.portable.InputStream in =
               (org.omg.CORBA_2_3.portable.InputStream)inS;

          return (com.borland.security.csiv2.ClientQoPConfig)
               in.read_value( id() );
     }
      /**
     *  _write: Write an object to an output stream
     *
     * @param outS - stream to write to
     * @param object - the object to write
     */
     public static void write(org.omg.CORBA.portable.OutputStream outS,
                              com.borland.security.csiv2.ClientQoPConfig object) {
          if(!(outS instanceof org.omg.CORBA_2_3.portable.OutputStream)) {
               throw new BAD_PARAM();
          }
          org.omg.CORBA_2_3.portable.OutputStream out =
               (org.omg.CORBA_2_3.portable.OutputStream)outS;

          out.write_value( object, id() );
     }

     /**
     * _insert: Marshal a ClientQoPConfig into an Any
     *
     * @param any  the any to insert into
     * @param _val  - the object to write
     */
     public static void insert(org.omg.CORBA.Any any,com.borland.security.csiv2.ClientQoPConfig _val) {
          any.insert_Value(_val, type() );
     }

     /**
     * _extract: extract a ClientQoPConfig from an Any
     *
     * @param any - extract from
     * @return the extracted ClientQoPConfig
     */
     public static com.borland.security.csiv2.ClientQoPConfig extract(org.omg.CORBA.Any any) {
          if ( !any.type().equivalent( type() ) ) {
               throw new org.omg.CORBA.BAD_TYPECODE();
          }
          Serializable _val = any.extract_Value();

          if(_val instanceof com.borland.security.csiv2.ClientQoPConfig) {
               return (com.borland.security.csiv2.ClientQoPConfig)_val;
          } else {
               throw new BAD_PARAM(
                    "error extracting com.borland.security.csiv2.ClientQoPConfig from any");
          }
     }

     /**
     * _type: obtaion TypeCode for this instance of an ClientQoPConfig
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
                              org.omg.CORBA.ValueMember _members[] = new org.omg.CORBA.ValueMember[2];

                              _members[0] = new org.omg.CORBA.ValueMember(
                                   "transport",
                                   "IDL:borland.com/csiv2/ClientQoPConfig/transport:1.0",
                                   id(), "1.0",
                                   TransportQoPHelper.type() , null ,
                                   org.omg.CORBA.PUBLIC_MEMBER.value
                              );

                              _members[1] = new org.omg.CORBA.ValueMember(
                                   "trustInTarget",
                                   "IDL:borland.com/csiv2/ClientQoPConfig/trustInTarget:1.0",
                                   id(), "1.0",
                                   _orb().get_primitive_tc(TCKind.tk_boolean) , null ,
                                   org.omg.CORBA.PUBLIC_MEMBER.value
                              );

                              _type = _orb().create_value_tc(id(),"ClientQoPConfig",
                                   org.omg.CORBA.VM_NONE.value,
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
          return "IDL:borland.com/csiv2/ClientQoPConfig:1.0";
     }

     private static ClientQoPConfigValueFactory getValueFactory(ORB orb)  {

        org.omg.CORBA_2_3.ORB valueOrb = null;
        if(orb instanceof org.omg.CORBA_2_3.ORB) {
          valueOrb = (org.omg.CORBA_2_3.ORB)orb;
        }
        else {
          throw new org.omg.CORBA.BAD_PARAM();
        }
        org.omg.CORBA.portable.ValueFactory result  = valueOrb.lookup_value_factory(id());

        if (! (result instanceof com.borland.security.csiv2.ClientQoPConfigValueFactory) ) {
          throw new org.omg.CORBA.BAD_PARAM();
        }

        return (ClientQoPConfigValueFactory)result;
     }
    /**
     * create: Create an instance of ClientQoPConfig
     *
     * @param param(s) - the parameter(s) used to create ClientQoPConfig
     */
    public static ClientQoPConfig create(org.omg.CORBA.ORB orb
        , short transport
        , boolean trustInTarget ) {
          return getValueFactory(orb).create(transport, trustInTarget);
    }
}
