package com.borland.sanctuary.srs.v6.common;

import java.util.zip.CRC32;

/**
 * Encoding of the registration exchange (the sec5 field): the payload
 * (checksum, length, message) is percent-encoded so that it travels as one
 * line of ASCII in a form body, a reply line or an e-mail.
 */
public class RegistrationCodec
{
   /**
    * Encodes a payload whose chars carry one byte each.
    */
   public static String encode(String payload)
   {
      return StringCodec.percentEncode(payload);
   }

   /**
    * Decodes an encoded payload; line breaks and blanks (as in wrapped
    * e-mail text) are ignored.
    */
   public static String decode(String encoded)
   {
      return StringCodec.percentDecode(StringCodec.stripWhitespace(encoded));
   }

   /**
    * The checksum of a message: its CRC-32.
    */
   public static int checksum(byte[] msgData)
   {
      CRC32 crc = new CRC32();
      crc.update(msgData);
      return (int)crc.getValue();
   }

   public static int computeChecksum(byte[] msgData)
   {
      return checksum(msgData);
   }

   /**
    * Decodes the text of a server message (codes of 10000 and above).
    */
   public static String decodeMessage(String message)
   {
      return StringCodec.decodeMimeText(decode(message));
   }
}
