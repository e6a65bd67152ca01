package com.borland.security.provider;

import java.util.Arrays;

import javax.security.auth.Destroyable;

/**
 * Where a certificate identity is: keystore path and password, alias and key password, and
 * its usage (0 client, 1 server, 2 both).
 */
public class KeyStoreCredential implements Destroyable {
  private String _path;
  private char[] _storePass;
  private String _alias;
  private char[] _keyPass;
  private short _usage = 2;

  public KeyStoreCredential(String path, char[] storePass, String alias, char[] keyPass) {
    _path = path;
    _storePass = storePass == null ? null : (char[]) storePass.clone();
    _alias = alias;
    _keyPass = keyPass == null ? null : (char[]) keyPass.clone();
  }

  public String getKeyStorePath() { return _path; }
  public char[] getKeyStorePassword() { return _storePass; }
  public String getAlias() { return _alias; }
  public char[] getKeyPassword() { return _keyPass; }
  public short getUsage() { return _usage; }
  public void setUsage(short usage) { _usage = usage; }

  public void destroy() {
    if (_storePass != null)
      Arrays.fill(_storePass, '\0');
    if (_keyPass != null)
      Arrays.fill(_keyPass, '\0');
    _storePass = _keyPass = null;
    _path = null;
  }

  public boolean isDestroyed() { return _path == null; }

  public String toString() { return "KeyStoreCredential[" + _path + ", " + _alias + "]"; }
}
