/*
 * Parses numeric strings without throwing: null or malformed input yields -1. The ...Or variants
 * replace that -1 with a caller-supplied default.
 */
package com.borland.sanctuary.util;

public class NumberParser
{
    public static double parseDouble(String str)
    {
        double d = -1;
        if (str != null)
        {
            try
            {
                d = Double.parseDouble(str);
            }
            catch (NumberFormatException ex)
            {}
        }
        return d;
    }

    public static long parseLong(String str)
    {
        long l = -1;

        if (str != null)
        {
            try
            {
                l = Long.parseLong(str);
            }
            catch (NumberFormatException ex)
            {}
        }
        return l;
    }

    public static int parseInt(String str)
    {
        int i = -1;

        if (str != null)
        {
            try
            {
                i = Integer.parseInt(str);
            }
            catch (NumberFormatException ex)
            {}
        }
        return i;
    }

    public static double parseDoubleOr(String str, double def)
    {
        double d = parseDouble(str);
        // -1 doubles as the failure marker, so input "-1" also returns def.
        return (d != -1) ? d : def;
    }

    public static long parseLongOr(String str, long def)
    {
        long l = parseLong(str);
        return (l != -1) ? l : def;
    }

    public static int parseIntOr(String str, int def)
    {
        int i = parseInt(str);
        return (i != -1) ? i : def;
    }
}
