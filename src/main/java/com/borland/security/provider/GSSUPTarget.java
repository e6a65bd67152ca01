package com.borland.security.provider;

/**
 * A GSSUP realm (mechanism 2.23.130.1.1.1).
 */
public class GSSUPTarget extends TargetBase {
  static final byte[] GSSUP_OID = { 0x06, 0x06, 0x67, (byte) 0x81, 0x02, 0x01, 0x01, 0x01 };

  public GSSUPTarget(String realm) {
    super(GSSUP_OID, realm);
  }
}
