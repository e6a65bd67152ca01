package com.borland.security.provider;

import java.security.KeyStore;
import java.util.Arrays;

import javax.security.auth.Destroyable;

/**
 * A loaded certificate identity: the keystore, the alias of its key entry, the key password
 * and its usage (0 client, 1 server, 2 both).
 */
public class CertificateCredential implements Destroyable {
  private KeyStore _ks;
  private String _alias;
  private char[] _keyPass;
  private short _usage;

  public CertificateCredential(KeyStore ks, String alias, char[] keyPass, short usage) {
    _ks = ks;
    _alias = alias;
    _keyPass = keyPass == null ? null : (char[]) keyPass.clone();
    _usage = usage;
  }

  public KeyStore getKeyStore() { return _ks; }
  public String getAlias() { return _alias; }
  public char[] getKeyPassword() { return _keyPass; }
  public short getUsage() { return _usage; }

  public void destroy() {
    if (_keyPass != null)
      Arrays.fill(_keyPass, '\0');
    _keyPass = null;
    _ks = null;
  }

  public boolean isDestroyed() { return _ks == null; }

  public String toString() { return "CertificateCredential[" + _alias + ", usage " + _usage + "]"; }
}
