/*
 * Static text helpers that do not depend on one another: percent-encoding with a fixed safe set
 * and its inverse, whitespace stripping, fixed-width line wrapping, backslash unescaping followed
 * by MIME encoded-word decoding, and an in-place byte XOR pair driven by a running 32-bit state.
 * The XOR pair start from the shared crcSeed and both feed the ciphertext byte into the state. As
 * a result, decrypt restores what encrypt changed, and both return the same final state for a
 * plaintext and its encrypted form.
 */
package com.borland.sanctuary.srs.v6.common;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.BitSet;

import javax.mail.internet.MimeUtility;

public class StringCodec
{

   public static final int wrapWidth = 30;
   static final char[] hexDigits =
      {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
       'A', 'B', 'C', 'D', 'E', 'F'};

   /**
    * Letters, digits and - _ . * pass through percentEncode unchanged. Any char not set here,
    * including every char of 256 and above, is escaped.
    */
   static BitSet safeChars = new BitSet(256);
   static
   {
      for (int i = (int)'a'; i <= (int)'z'; ++i)
         safeChars.set(i);
      for (int i = (int)'A'; i <= (int)'Z'; ++i)
         safeChars.set(i);
      for (int i = (int)'0'; i <= (int)'9'; ++i)
         safeChars.set(i);
      safeChars.set((int)'-');
      safeChars.set((int)'_');
      safeChars.set((int)'.');
      safeChars.set((int)'*');
   }

   /**
    * Each escaped char becomes % followed by two hex digits of its low 8 bits only; for example, a
    * space (0x20) gives "%20".
    */
   public static String percentEncode(String input)
   {
      char [] chars = null;
      int i = 0;
      char c;

      chars = input.toCharArray();

      StringBuffer hexchars = new StringBuffer();

      for (i = 0; i < chars.length; i++)
      {
         c = chars[i];
         // keep safe characters, percent-escape the rest
         if (safeChars.get((int)c))
         {
            hexchars.append(c);
         }
         else
         {
            hexchars.append('%');
            hexchars.append(hexDigits[(c >> 4) & 0xf]);
            hexchars.append(hexDigits[c & 0xf]);
         }
      }
      return hexchars.toString();
   }

   public static String percentDecode(String input)
   {
      StringBuffer output = new StringBuffer();
      int i = 0;
      char c;
      int val;
      for (i = 0; i < input.length(); i++)
      {
         c = input.charAt(i);
         switch (c)
         {
            case '%':
            {
               try
               {
                  // Reads exactly the two characters after %, so "a%41b" becomes "aAb". Non-hex
                  // digits raise IllegalArgumentException; a % with fewer than two following
                  // characters throws StringIndexOutOfBoundsException from substring.
                  val = Integer.parseInt(input.substring(i + 1, i + 3), 16);
                  output.append((char)val);
                  i += 2;
               } catch (NumberFormatException ex)
               {
                  // bad input
                  throw new IllegalArgumentException();
               }
            }
            break;

            default:
               output.append(c);
         }
      }

      return output.toString();
   }

   /**
    * Removes only spaces, line feeds and carriage returns; tabs and other whitespace stay.
    */
   public static String stripWhitespace(String input)
   {
      StringWriter output = new StringWriter(input.length());
      for (int i = 0; i < input.length(); i++)
      {
         switch (input.charAt(i))
         {
            case ' ':
            case '\n':
            case '\r':
               break;

            default:
               output.write(input.charAt(i));
         }
      }
      return output.toString();
   }

   /**
    * Every chunk, including a final partial one, is followed by a newline. For example, 65
    * characters at width 30 give lines of 30, 30 and 5, while empty input gives an empty string.
    * The width must be positive: zero throws ArithmeticException in the capacity division.
    */
   public static String wrapLines(String input, int width)
   {
      StringWriter output = new StringWriter(input.length() +
                                             input.length() / width);
      StringReader reader = new StringReader(input);
      int read;
      char [] buffer = new char[width];
      try
      {
         while ((read = reader.read(buffer, 0, width)) != -1)
         {
            output.write(buffer, 0, read);
            output.write("\n");
         }
      } catch (IOException ex)
      {
         return input;
      }
      return output.toString();
   }


   /**
    * \t, \r, \n and \f become control characters. Any other escaped character, including a
    * backslash, is kept without its leading backslash. A lone trailing backslash throws
    * StringIndexOutOfBoundsException.
    */
   private static String unescapeText(String text)
   {
      char ch;
      int i;
      int escapedTextLength = text.length();
      StringBuffer buf = new StringBuffer(escapedTextLength);
      for(i = 0; i < escapedTextLength;)
      {
         ch = text.charAt(i++);
         if (ch == '\\')
         {
            ch = text.charAt(i++);
            if (ch == 't')
               ch = '\t';
            else if (ch == 'r')
               ch = '\r';
            else if (ch == 'n')
               ch = '\n';
            else if (ch == 'f')
               ch = '\f';
         }
         buf.append(ch);
      }
      return buf.toString();
   }

   /**
    * Returns null when MimeUtility reports an unsupported charset, so callers must handle a null
    * result.
    */
   public static String decodeMimeText(String input)
   {
      String result = null;
      try
      {
         // decode string according to Mime Java...
         result = MimeUtility.decodeText(unescapeText(input));
      } catch (UnsupportedEncodingException ex)
      {
      }
      return result;
   }   // inplace encrypt of key
   private static final int crcSeed = 0xB217A1A2;

   /**
    * Each byte is XORed with the top byte of the state, so the first byte is XORed with 0xB2. The
    * state then absorbs the resulting ciphertext byte (sign-extended) and is spread by three
    * left-shift XOR steps.
    */
   public static int xorEncrypt(byte[] key)
   {

      int crc = crcSeed;

      for (int i = 0; i < key.length; i++)
      {
         key[i] ^= (byte)((int)(crc & 0xFF000000) >> 24);
         crc ^= (int)key[i];
         crc ^= (int)crc << 8;
         crc ^= (int)crc << 16;
         crc ^= (int)crc << 24;
      }

      return crc;
   }

   public static int xorDecrypt(byte[] key)
   {
      int crc = crcSeed;

      for (int i = 0; i < key.length; i++)
      {
         // The ciphertext byte is saved before decryption so the state evolves exactly as it did
         // in xorEncrypt.
         byte cypherByte = key[i];

         key[i] ^= (byte)((int)(crc & 0xFF000000) >> 24);
         crc ^= (int)cypherByte;
         crc ^= (int)crc << 8;
         crc ^= (int)crc << 16;
         crc ^= (int)crc << 24;
      }

      return crc;
   }
}
