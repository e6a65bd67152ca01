package com.borland.enterprise.license.janeva.util;

import com.borland.sanctuary.srs.v6.common.StringCodec;

/**
 * Decoding of percent-encoded (text) slips.
 */
public class Spacial {

  /**
   * Percent-decodes a text slip into its bytes; throws IllegalArgumentException
   * or StringIndexOutOfBoundsException on bad input.
   */
  public static byte[] newURLDecodeArray(String s) {
    String result = StringCodec.percentDecode(s);
    byte buf[] = new byte[result.length()];
    for (int i = 0; i < result.length(); ++i)
      buf[i] = (byte)result.charAt(i);
    return buf;
  }
}
