// Stand-in for sun.misc.BASE64Encoder, gone from the JDK since 9 (see CharacterEncoder):
// base64 in lines of 76 characters, over java.util.Base64.
package compat.sun.misc;

import java.util.Base64;

public class BASE64Encoder extends CharacterEncoder {
  public String encode(byte[] data) {
    return Base64.getMimeEncoder(76, "\n".getBytes()).encodeToString(data);
  }
}
