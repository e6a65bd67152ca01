package com.borland.security.provider;

import com.borland.security.spi.Target;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Identifier for the 'principal' of conversations between a client and a server,
 * made of a user name and the target it belongs to.
 */
public class UserPrincipal implements Principal {

  private static boolean shortName = false;
  static {
    String property = null;
    try { property = System.getProperty("vbroker.security.principal.shortName"); }
    catch (Throwable t) { ; }
    if ((property != null) && property.equalsIgnoreCase("true"))
      shortName = true;
  }

  private String _username;
  private TargetBase _target;
  private Map _map = new HashMap();

  /**
   * Constructor.
   * Given the user name portion and the target, generate a Client Principal reference.
   */
  public UserPrincipal(String userName, TargetBase target) {
    _username = userName;
    _target = target;

    _map.put("cn", userName);
    _map.put("user", userName);
    _map.put("realm", target.getName());
    _map.put("target", target.getName());
  }

  /**
   * Get the name string for this identifier.
   *
   * <p>Returns the user name alone if the system property
   * vbroker.security.principal.shortName is "true", otherwise
   * the user name followed by "@" and the target name.</p>
   * 
   * @return string suitable for typical identification purposes.
   */
  public String getName() {

    if (shortName)
      return _username;

    final StringBuffer sb = new StringBuffer();
    sb.append(_username);
    sb.append("@");
    sb.append(_target.getName());
    return sb.toString();
  }

  /**
   * Return the user name part of this principal.
   */
  public String getUserName() { return _username; }

  /**
   * Return the Target for this Principal.
   */
  public Target getTarget() { return _target; }

  /**
   * Return the Principal as a Map object with useful key definitions
   */
  public Map getAsMap() { return _map; }

  private byte[] getEncodedUserName() {
    byte[] data = null;
    try {
      data = GSSNameFormUtil.escape(_username).getBytes("UTF-8");
    } catch (UnsupportedEncodingException uee) {
      // will never happen
      data = null;
    }

    return data;    
  }

  /**
   * Get the encoded form of this Principal.
   */
  public byte[] getEncoded() {
    byte[] data = null;
    try {
      StringBuffer sb = new StringBuffer();
      sb.append(GSSNameFormUtil.escape(_username));
      sb.append("@");
      sb.append(GSSNameFormUtil.escape(_target.getName()));

      data = sb.toString().getBytes("UTF-8");
    } catch (UnsupportedEncodingException uee) {
      // will never happen
      data = null;
    }
    return data;
  }

  public boolean equals(Object obj) {
    if (obj instanceof UserPrincipal) {
      UserPrincipal key = (UserPrincipal)obj;
      return _username.equals(key._username) && _target.equals(key._target);
    }

    if (obj instanceof Principal)
      return ((Principal)obj).getName().equals(getName());

    return false;
  }

  public int hashCode() {
    return getName().hashCode();
  }

  public String toString() { return getName(); }
}
