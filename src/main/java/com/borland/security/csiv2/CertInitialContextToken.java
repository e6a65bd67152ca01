package com.borland.security.csiv2;

/**
 * Initial context token of the Certificate mechanism: where the key store is and the
 * passwords that open it.
 */
final public class CertInitialContextToken implements org.omg.CORBA.portable.IDLEntity {
     public String keystorefile;
     public byte[] keystorepass;
     public String alias;
     public byte[] aliaspass;
     public short usage;

     public CertInitialContextToken() {
     }

     public CertInitialContextToken(String keystorefile, byte[] keystorepass, String alias,
                                    byte[] aliaspass, short usage) {
          this.keystorefile = keystorefile;
          this.keystorepass = keystorepass;
          this.alias = alias;
          this.aliaspass = aliaspass;
          this.usage = usage;
     }
}
