/*
 * Percent-encodes a string for use in URLs, as application/x-www-form-urlencoded. Letters, digits
 * and "-_.*" pass through and space becomes '+'. Any other character is converted to bytes in the
 * given charset, and each byte is written as %XY in uppercase hex. The one-argument encode uses
 * the JVM's file.encoding.
 */
package com.borland.sanctuary.util;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.AccessController;
import java.util.BitSet;

import compat.sun.security.action.GetPropertyAction;

public class UrlEncoder
{

    /**
     * Indexed by char value; BitSet.get returns false beyond its size, so every char above 255 is
     * encoded.
     */
    static BitSet SAFE_CHARS;            // Chars that don't have to be encoded
                                         // for the url string to be valid
    static final int SPACE = 0x20;
    static String defaultEncoding = null;

    static
    {
        SAFE_CHARS = new BitSet(256);
        int i;

        for (i = 'a'; i <= 'z'; i++)
        {
            SAFE_CHARS.set(i);
        }
        for (i = 'A'; i <= 'Z'; i++)
        {
            SAFE_CHARS.set(i);
        }
        for (i = '0'; i <= '9'; i++)
        {
            SAFE_CHARS.set(i);
        }
        // Space is marked safe only so the safe branch can replace it with '+'.
        SAFE_CHARS.set(SPACE);      // space is written as '+'
        SAFE_CHARS.set('-');
        SAFE_CHARS.set('_');
        SAFE_CHARS.set('.');
        SAFE_CHARS.set('*');
        defaultEncoding = (String) AccessController.doPrivileged(
            new GetPropertyAction("file.encoding"));
    }

    private UrlEncoder()
    {
    }

    /**
     * Returns null instead of throwing when the default encoding is unsupported.
     */
    public static String encode(String encode)
    {
        String ans = null;

        try
        {
            ans = encode(encode, defaultEncoding);
        }
        catch (UnsupportedEncodingException exc)
        {
        }
        return ans;
    }

    public static String encode(String s, String enc)
        throws UnsupportedEncodingException
    {

         boolean needToChange = false;
         StringBuffer out = new StringBuffer(s.length());
         int initialSize = 10;
         ByteArrayOutputStream buf = new ByteArrayOutputStream(initialSize);
         // Bytes from the writer collect in buf, which is read and cleared after each unsafe
         // character.
         BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(buf, enc));
         boolean lastEncoded = false;

         for (int i = 0; i < s.length();i++)
         {
             int c = s.charAt(i);

             // For example, "a b" becomes "a+b"; 'é' in UTF-8 is bytes C3 A9 and becomes "%C3%A9".
             if (SAFE_CHARS.get(c))
             {
                 if (c == SPACE)
                 {
                     c = '+';
                     needToChange = true;
                 }
                 out.append((char)c);
                 lastEncoded = true;
             }
             else
             {
                 // convert to external encoding before hex conversion
                 try
                 {
                    // A new writer on the same buf is created after any run of safe characters, so
                    // each run of unsafe characters starts with fresh encoder state.
                    if(lastEncoded)
                    {
                      writer = new BufferedWriter(new OutputStreamWriter(buf, enc));
                      lastEncoded=false;
                    }
                    writer.write(c);
                    
                    /* write the low surrogate too if this is a UTF16 pair */
                    if (c >= 0xD800 && c<= 0xDBFF && i+1 < s.length())
                    {
                      // A high surrogate is written together with its following low surrogate, so
                      // the charset sees the whole pair and emits one code point's bytes; the
                      // index skips the low half.
                      int d = s.charAt(i+1);
                     if (d >= 0xDC00 && d<= 0xDFFF)
                     {
                       writer.write(d);
                       i++;
                     }
                    }
                    // Flushing pushes the encoded bytes into buf before it is read.
                    writer.flush();
                 }
                 catch(IOException e)
                 {
                     // A character whose write fails leaves nothing in buf and adds nothing to the
                     // output.
                     buf.reset();
                     continue;
                 }
                 needToChange = true;
                 byte[] ba = buf.toByteArray();
                 for (int j = 0; j < ba.length; j++)
                 {
                     out.append('%');
                     // The mask drops the sign extension of negative bytes: byte 0xC3 is -61,
                     // shifts to -4, and masks to 0xC, which is 'c' and is lowered by 0x20 to 'C'.
                     char ch = Character.forDigit((ba[j] >> 4) & 0xF, 16);
                     // converting to use uppercase letter as part of
                     // the hex value if ch is a letter.
                     if (Character.isLetter(ch))
                         ch -= 0x20;
                     out.append(ch);
                     ch = Character.forDigit(ba[j] & 0xF, 16);
                     // converting to use uppercase letter as part of
                     // the hex value if ch is a letter.
                     if (Character.isLetter(ch))
                         ch -= 0x20;
                     out.append(ch);
                 }
                 buf.reset();
             }
         }
         // When nothing was replaced, the original string object is returned.
         return needToChange? out.toString() : s;
     }

}
