// Stand-in for sun.misc.BASE64Decoder, gone from the JDK since 9 (see CharacterEncoder):
// base64 that skips line breaks, over java.util.Base64.
package compat.sun.misc;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder extends CharacterDecoder {
  public byte[] decodeBuffer(String text) throws IOException {
    try {
      return Base64.getMimeDecoder().decode(text);
    } catch (IllegalArgumentException e) {
      throw new IOException(e.getMessage());
    }
  }
}
