package com.borland.security.provider;

import java.io.IOException;

/**
 * The GSSUP scoped-username form user@realm, where '@' and '\' inside a part are escaped
 * with '\'.
 */
public class GSSNameFormUtil {
  public static String escape(String s) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '@' || c == '\\')
        sb.append('\\');
      sb.append(c);
    }
    return sb.toString();
  }

  /** {user, realm}; realm is null when the name has none */
  public static String[] decode(String scoped) {
    StringBuffer part = new StringBuffer();
    String user = null;
    for (int i = 0; i < scoped.length(); i++) {
      char c = scoped.charAt(i);
      if (c == '\\' && i + 1 < scoped.length()) {
        part.append(scoped.charAt(++i));
      } else if (c == '@' && user == null) {
        user = part.toString();
        part.setLength(0);
      } else {
        part.append(c);
      }
    }
    if (user == null)
      return new String[] { part.toString(), null };
    return new String[] { user, part.toString() };
  }

  public static String[] decode(byte[] scoped) throws IOException {
    return decode(new String(scoped, "UTF-8"));
  }

  /** the principal of a scoped name; a name without realm belongs to the default target */
  public static UserPrincipal decode(String scoped, TargetBase defaultTarget) {
    String[] ur = decode(scoped);
    return new UserPrincipal(ur[0], ur[1] == null ? defaultTarget : new GSSUPTarget(ur[1]));
  }
}
