// Stand-in for sun.io.CharacterEncoding, removed from the JDK: the alias lookup
// CharsetAliases calls, over java.nio.charset.
package sun.io;

import java.nio.charset.Charset;

public class CharacterEncoding {

  /** The canonical name of a supported encoding, else null. */
  public static String aliasName(String name) {
    try {
      return Charset.forName(name).name();
    } catch (Exception e) {
      return null;
    }
  }
}
