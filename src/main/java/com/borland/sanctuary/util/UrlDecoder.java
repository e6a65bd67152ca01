package com.borland.sanctuary.util;

import java.io.UnsupportedEncodingException;

public class UrlDecoder
{

    static String defaultEncoding = UrlEncoder.defaultEncoding;

    public static String decode(String decode)
    {
        String ans = null;

        try
        {
            ans = decode(decode, defaultEncoding);
        }
        catch (UnsupportedEncodingException exc)
        {
        }
        return ans;
    }

    public static String decode(String s, String enc)
        throws UnsupportedEncodingException
    {
        boolean needToChange = false;
        int numChars = s.length();
        StringBuffer sb = new StringBuffer();
        int i = 0;

        if (enc.length() == 0)
        {
            throw new UnsupportedEncodingException(
                "URLDecoder4: empty string enc parameter");
        }

        while (i < numChars)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '+':
                    sb.append(' ');
                    i++;
                    needToChange = true;
                    break;
                case '%':

                    /*

                    * Starting with this instance of %, process all

                    * consecutive substrings of the form %xy. Each

                    * substring %xy will yield a byte. Convert all

                    * consecutive  bytes obtained this way to whatever

                    * character(s) they represent in the provided

                    * encoding.

                    */
                    try
                    {

                        // (numChars-i)/3 is an upper bound for the number
                        // of remaining bytes
                        byte[] bytes = new byte[(numChars - i) / 3];
                        int pos = 0;

                        while ( ( (i + 2) < numChars) &&
                               (c == '%'))
                        {
                            bytes[pos++] = (byte) Integer.parseInt(s.substring(i +
                                1, i + 3), 16);
                            i += 3;
                            if (i < numChars)
                                c = s.charAt(i);
                        }

                        // A trailing, incomplete byte encoding such as
                        // %x will cause an exception to be thrown

                        if ( (i < numChars) && (c == '%'))
                            throw new IllegalArgumentException(
                                "URLDecoder4: Incomplete trailing escape (%) pattern");

                        sb.append(new String(bytes, 0, pos, enc));
                    }
                    catch (NumberFormatException e)
                    {
                        throw new IllegalArgumentException(
                            "URLDecoder4: Illegal hex characters in escape (%) pattern - " +
                            e.getMessage());
                    }
                    needToChange = true;
                    break;
                default:
                    sb.append(c);
                    i++;
                    break;
            }
        }
        return (needToChange ? sb.toString() : s);
    }

}
