/*
 * Stringified names: components separated by '/', id and kind by '.', and '\' escaping
 * '/', '.' and '\' inside them.
 */
package com.mivotro.vbroker.naming;

import java.util.Vector;

import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextPackage.InvalidName;

public class NamingUtil {
  public static NameComponent[] to_name(String sn) throws InvalidName {
    if (sn == null || sn.length() == 0)
      throw new InvalidName();
    Vector names = new Vector();
    StringBuffer id = new StringBuffer();
    StringBuffer kind = null;
    for (int i = 0; i < sn.length(); i++) {
      char c = sn.charAt(i);
      StringBuffer part = kind == null ? id : kind;
      if (c == '\\') {
        if (++i == sn.length())
          throw new InvalidName();
        part.append(sn.charAt(i));
      } else if (c == '.' && kind == null) {
        kind = new StringBuffer();
      } else if (c == '/') {
        names.addElement(component(id, kind));
        id = new StringBuffer();
        kind = null;
      } else {
        part.append(c);
      }
    }
    names.addElement(component(id, kind));
    NameComponent[] result = new NameComponent[names.size()];
    names.copyInto(result);
    return result;
  }

  private static NameComponent component(StringBuffer id, StringBuffer kind) throws InvalidName {
    if (id.length() == 0 && (kind == null || kind.length() == 0))
      throw new InvalidName();
    return new NameComponent(id.toString(), kind == null ? "" : kind.toString());
  }

  public static String to_string(NameComponent[] n) throws InvalidName {
    if (n == null || n.length == 0)
      throw new InvalidName();
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < n.length; i++) {
      if (i > 0)
        sb.append('/');
      escape(sb, n[i].id);
      if (n[i].kind.length() > 0 || n[i].id.length() == 0) {
        sb.append('.');
        escape(sb, n[i].kind);
      }
    }
    return sb.toString();
  }

  private static void escape(StringBuffer sb, String s) {
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '/' || c == '.' || c == '\\')
        sb.append('\\');
      sb.append(c);
    }
  }
}
