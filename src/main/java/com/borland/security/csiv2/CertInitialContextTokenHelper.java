package com.borland.security.csiv2;

import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;

final public class CertInitialContextTokenHelper {

     private static boolean _inited = false;
     private static boolean _initing = false;
     private static ORB  _orb() { return ORB.init(); }

     // Private Type code..
     private static TypeCode    _type = null;

     /**
     * _read: Read the object from the input stream
     *
     * @param in - stream to read from
     * @return the object read
     */
     public static CertInitialContextToken read(org.omg.CORBA.portable.InputStream in) {
          CertInitialContextToken _object = new CertInitialContextToken();
          _object.keystorefile = in.read_string();
          _object.keystorepass = org.omg.CSI.UTF8StringHelper.read(in);
          _object.alias = in.read_string();
          _object.aliaspass = org.omg.CSI.UTF8StringHelper.read(in);
          _object.usage = in.read_short();
          return _object;
     }
      /**
     *  _write: Write an object to an output stream
     *
     * @param out - stream to write to
     * @param object - the object to write
     */
     public static void write(org.omg.CORBA.portable.OutputStream out,
                              CertInitialContextToken object) {
          out.write_string(object.keystorefile);
          org.omg.CSI.UTF8StringHelper.write(out, object.keystorepass);
          out.write_string(object.alias);
          org.omg.CSI.UTF8StringHelper.write(out, object.aliaspass);
          out.write_short(object.usage);
     }

     /**
     * _insert: Marshal a CertInitialContextToken into an Any
     *
     * @param any  the any to insert into
     * @param _object  - the object to write
     */
     public static void insert(org.omg.CORBA.Any any,CertInitialContextToken _object) {
          any.insert_Streamable(new CertInitialContextTokenHolder(_object));
     }

     /**
     * _extract: extract a CertInitialContextToken from an Any
     *
     * @param any - extract from
     * @return the extracted CertInitialContextToken
     */
     public static CertInitialContextToken extract(org.omg.CORBA.Any any) {
          CertInitialContextToken _object;

          if(any instanceof com.mivotro.vbroker.CORBA.Any) {
               CertInitialContextTokenHolder _holder = new CertInitialContextTokenHolder();
               ((com.mivotro.vbroker.CORBA.Any)any).extract_Streamable(_holder);
               _object = _holder.value;
          } else {
               org.omg.CORBA.portable.InputStream in = any.create_input_stream();
               _object  = read(in);
          }
          return _object;
     }

     /**
     * _type: obtaion TypeCode for this instance of an CertInitialContextToken
     *
     * @return the type_code
     */

     private static boolean _initializing = false;
     public static org.omg.CORBA.TypeCode  type() {

          if(_type == null) {
                // to eliminate mutually recursive dependencies  in the
               // construction os Type Code we construct the content outside the
               // Typecode under protection of  a class.

               synchronized(TypeCode.class) {

                    if (_type == null) {
                         // to eliminate recursive behavior we check to see if we are
                         //in the process of initializing within this thread.
                         if(_initializing) {
                              return _orb().create_recursive_tc(id());
                         } else {
                              _initializing = true;   // we're gonna be initializing..

                                          // Create Tyep Code body..
                                           org.omg.CORBA.StructMember _members[] = new org.omg.CORBA.StructMember[5];

                         _members[0] = new org.omg.CORBA.StructMember("keystorefile" , _orb().get_primitive_tc(TCKind.tk_string) , null );

                         _members[1] = new org.omg.CORBA.StructMember("keystorepass" , org.omg.CSI.UTF8StringHelper.type() , null );

                         _members[2] = new org.omg.CORBA.StructMember("alias" , _orb().get_primitive_tc(TCKind.tk_string) , null );

                         _members[3] = new org.omg.CORBA.StructMember("aliaspass" , org.omg.CSI.UTF8StringHelper.type() , null );

                         _members[4] = new org.omg.CORBA.StructMember("usage" , _orb().get_primitive_tc(TCKind.tk_short) , null );

                          _type = _orb().create_struct_tc(id(),"CertInitialContextToken",_members);

                                                _initializing = false; // we're done initializing

                              } // initializing
                         }
               } // synchronized
          }
          return _type;
     }

     public static String id() {
          return "IDL:borland.com/csiv2/CertInitialContextToken:1.0";
     }
}
