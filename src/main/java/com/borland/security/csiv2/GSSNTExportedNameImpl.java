package com.borland.security.csiv2;

import com.borland.security.util.DerInputStream;
import com.borland.security.util.ObjectIdentifier;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * A GSS exported name (RFC 2743, 3.2): 04 01, the length of the DER mechanism OID in two
 * bytes, the OID, the length of the name in four bytes, the name.
 */
public class GSSNTExportedNameImpl {
     private ObjectIdentifier _mech;
     private byte[] _name;

     public GSSNTExportedNameImpl(byte[] encoded) throws IOException {
          if (encoded == null || encoded.length < 4 || encoded[0] != 0x04 || encoded[1] != 0x01)
               throw new IOException("Not a GSS exported name");
          int oidLen = ((encoded[2] & 0xff) << 8) | (encoded[3] & 0xff);
          if (encoded.length < 8 + oidLen)
               throw new IOException("GSS exported name too short");
          byte[] oid = new byte[oidLen];
          System.arraycopy(encoded, 4, oid, 0, oidLen);
          _mech = new DerInputStream(oid).getOID();
          int pos = 4 + oidLen;
          int nameLen = 0;
          for (int i = 0; i < 4; i++)
               nameLen = (nameLen << 8) | (encoded[pos++] & 0xff);
          if (nameLen < 0 || encoded.length - pos != nameLen)
               throw new IOException("Bad GSS exported name length");
          _name = new byte[nameLen];
          System.arraycopy(encoded, pos, _name, 0, nameLen);
     }

     public GSSNTExportedNameImpl(ObjectIdentifier mech, byte[] name) {
          _mech = mech;
          _name = name;
     }

     public GSSNTExportedNameImpl(GssOid mech, byte[] name) {
          this(mech.id(), name);
     }

     public byte[] getEncoded() {
          return encode(_mech.toBytes(), _name);
     }

     /** the exported name form of name under the mechanism with the DER encoded OID oid */
     public static byte[] encode(byte[] oid, byte[] name) {
          ByteArrayOutputStream out = new ByteArrayOutputStream();
          out.write(0x04);
          out.write(0x01);
          out.write((oid.length >> 8) & 0xff);
          out.write(oid.length & 0xff);
          out.write(oid, 0, oid.length);
          for (int i = 24; i >= 0; i -= 8)
               out.write((name.length >> i) & 0xff);
          out.write(name, 0, name.length);
          return out.toByteArray();
     }

     /** the mechanism OID */
     public ObjectIdentifier getMechOID() {
          return _mech;
     }

     /** the DER encoding of the mechanism OID */
     public byte[] getMechanismOID() {
          return _mech.toBytes();
     }

     public String getName() {
          try {
               return new String(_name, "UTF-8");
          } catch (UnsupportedEncodingException e) {
               return new String(_name);
          }
     }
}
