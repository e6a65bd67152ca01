package com.borland.security.csiv2;

final public class CertInitialContextTokenHolder implements org.omg.CORBA.portable.Streamable {
     public CertInitialContextToken value;

     public CertInitialContextTokenHolder() {
     }

     public CertInitialContextTokenHolder(CertInitialContextToken value) {
          this.value = value;
     }

     public void _read(org.omg.CORBA.portable.InputStream in) {
          value = CertInitialContextTokenHelper.read(in);
     }

     public void _write(org.omg.CORBA.portable.OutputStream out) {
          CertInitialContextTokenHelper.write(out, value);
     }

     public org.omg.CORBA.TypeCode _type() {
          return CertInitialContextTokenHelper.type();
     }
}
