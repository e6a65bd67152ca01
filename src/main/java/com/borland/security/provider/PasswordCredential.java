package com.borland.security.provider;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.security.auth.Destroyable;

/**
 * A user name and password for a target. It keeps its own copy of the password (callers clear
 * theirs), clears it on destroy and never shows it.
 */
public class PasswordCredential implements Destroyable {
  private String _username;
  private byte[] _password;
  private TargetBase _target;

  public PasswordCredential(String username, char[] password, TargetBase target) {
    _username = username;
    _target = target;
    ByteBuffer b = StandardCharsets.UTF_8.encode(CharBuffer.wrap(password == null ? new char[0] : password));
    _password = new byte[b.remaining()];
    b.get(_password);
    if (b.hasArray())
      Arrays.fill(b.array(), (byte) 0);
  }

  public PasswordCredential(String username, byte[] password, TargetBase target) {
    _username = username;
    _password = password == null ? new byte[0] : (byte[]) password.clone();
    _target = target;
  }

  public String username() { return _username; }

  /** the password in UTF-8 */
  public byte[] password() { return _password; }

  public char[] toCharArray() {
    CharBuffer c = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(_password));
    char[] out = new char[c.remaining()];
    c.get(out);
    if (c.hasArray())
      Arrays.fill(c.array(), '\0');
    return out;
  }

  public TargetBase target() { return _target; }

  public void destroy() {
    if (_password != null)
      Arrays.fill(_password, (byte) 0);
    _password = null;
  }

  public boolean isDestroyed() { return _password == null; }

  public String toString() {
    return "PasswordCredential[" + _username + "@" + (_target == null ? null : _target.getName()) + "]";
  }
}
