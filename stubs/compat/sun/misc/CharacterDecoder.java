// Stand-in for sun.misc.CharacterDecoder, gone from the JDK since 9 (see CharacterEncoder).
package compat.sun.misc;

import java.io.IOException;

public abstract class CharacterDecoder {
  public abstract byte[] decodeBuffer(String text) throws IOException;
}
