package com.borland.security.provider;

import com.borland.security.csiv2.GSSNTExportedNameImpl;
import com.borland.security.spi.Target;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * A target named under a mechanism, given by the DER encoding of the mechanism OID.
 * getEncoded gives the GSS exported name form (RFC 2743, 3.2).
 */
public class TargetBase implements Target {
  private byte[] _oid;
  private String _name;

  public TargetBase(byte[] mechOid, String name) {
    _oid = mechOid;
    _name = name;
  }

  public String getName() { return _name; }

  public byte[] getOid() { return _oid; }

  public byte[] getEncodedName() {
    try {
      return _name.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      return null;
    }
  }

  public byte[] getEncoded() {
    return GSSNTExportedNameImpl.encode(_oid, getEncodedName());
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof TargetBase))
      return false;
    TargetBase t = (TargetBase) obj;
    return _name.equals(t._name) && Arrays.equals(_oid, t._oid);
  }

  public int hashCode() { return _name.hashCode(); }

  public String toString() { return _name; }
}
