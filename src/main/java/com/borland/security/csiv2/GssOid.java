package com.borland.security.csiv2;

import com.borland.security.util.ObjectIdentifier;

import java.io.IOException;

/**
 * GSS mechanism OIDs known to CSIv2.
 */
public final class GssOid {
     /** GSSUP, 2.23.130.1.1.1 */
     public static final GssOid GSSUP = new GssOid("2.23.130.1.1.1");

     private ObjectIdentifier _id;

     private GssOid(String oid) {
          try {
               _id = ObjectIdentifier.getObjectIdentifier(oid);
          } catch (IOException e) {
               throw new IllegalArgumentException(oid);
          }
     }

     public ObjectIdentifier id() {
          return _id;
     }
}
