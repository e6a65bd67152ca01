/*
 * Formats a millisecond duration as text and parses a days-and-hours string back into
 * milliseconds. format splits the value into millis, seconds, minutes, hours and days with
 * splitUnits, and folds any unit not selected by the flag mask into the next smaller unit with
 * applyFlags. join then builds a MessageFormat pattern from the selected units' names, in the
 * order chosen by the index style, and the five unit values fill it as arguments {0} to {4}. The
 * Span methods delegate to the static format methods.
 */
package com.borland.sanctuary.util;

import com.borland.sanctuary.c4.Span;

import java.text.MessageFormat;

/**
 * Utilities for manipulating time durations.
 */
public class Duration
    implements Span
{
    /**
     * Computed in int arithmetic before widening to long; 86,400,000 fits in an int, so nothing
     * overflows.
     */
    public static final long ONE_DAY = 24 * 60 * 60 * 1000;
    public static final long ONE_HOUR = 60 * 60 * 1000;
    public static final long ONE_MINUTE = 60 * 1000;

    /**
     * These values equal FMT_LONG and FMT_SHORT, which is what getIndexes tests, so ORD_ASC
     * selects millis-first order and ORD_DESC days-first.
     */
    public static final int ORD_ASC = 1;
    public static final int ORD_DESC = 2;

    public static final int FMT_LONG = 1;
    public static final int FMT_SHORT = 2;
    public static final int FMT_TINY = 3;

    // field inclusion
    public static final int MILLIS = 0x0001;
    public static final int SECONDS = 0x0002;
    public static final int MINUTES = 0x0004;
    public static final int HOURS = 0x0008;
    public static final int DAYS = 0x0010;

    // bitmask combinations
    public static final int DH = (DAYS | HOURS);
    public static final int DHM = (DAYS | HOURS | MINUTES);
    public static final int ALL_BUT_MILLIS = (SECONDS | MINUTES | HOURS | DAYS);
    public static final int ALL = (MILLIS | SECONDS | MINUTES | HOURS | DAYS);

    private static final int HOURS_PER_DAY = 24;
    private static final int MINUTES_PER_HOUR = 60;
    private static final int SECONDS_PER_MINUTE = 60;
    private static final int MILLIS_PER_SECOND = 1000;

    /**
     * Entry i is how many of unit i make one of unit i+1; the trailing 1 keeps this array as long
     * as FLAG_BITS and the name arrays, which all share index 0 = millis through 4 = days.
     */
    private static int[] UNIT_DIVISORS =
        //millis .. seconds .. min .. hours .. days
        {
        MILLIS_PER_SECOND, /*divide by 1000 => seconds */
        SECONDS_PER_MINUTE, /*divide by 60 => min */
        MINUTES_PER_HOUR, /*divide by 60 => hrs */
        HOURS_PER_DAY, /*divide by 24 => days */
        1} /*divide by 1 */;

    private static int[] FLAG_BITS =
        {
        MILLIS,
        SECONDS,
        MINUTES,
        HOURS,
        DAYS};

    private static String[] LONG_NAMES =
        {Res.millis, Res.seconds, Res.minutes, Res.hours, Res.days};

    private static String[] SHORT_NAMES =
        {Res.millisShort, Res.secondsShort, Res.minutesShort, Res.hoursShort,
        Res.daysShort,};

    /**
     * FMT_TINY uses these as the unit "names", so the pattern holds only argument references, and
     * {n} picks unit n's value.
     */
    private static String[] PLACEHOLDERS =
        {"{0}", "{1}", "{2}", "{3}", "{4}",
    };

    private static String LIST_SEPARATOR = ", ";
    private static String FIELD_SEPARATOR = ":";
    private static String TINY_SEPARATOR = ":";

    private static int[] UNIT_INDEXES =
       {0, 1, 2, 3, 4};

    private static int[] REVERSE_INDEXES =
       {4, 3, 2, 1, 0};

    /**
     * Peels off each unit by remainder and quotient, and whatever is left after hours becomes
     * days. For example, 90061001 ms gives [1, 1, 1, 1, 1]: 1 ms, 1 s, 1 min, 1 h and 1 day.
     */
    private static long[] splitUnits(long delta)
    {
        long[] back = new long[UNIT_DIVISORS.length];
        for (int i = 0; i < back.length - 1; ++i)
        {
            back[i] = delta % UNIT_DIVISORS[i];
            delta /= UNIT_DIVISORS[i];
        }
        back[back.length - 1] = delta;
        return back;
    }

    /**
     * Walks from days down to seconds and multiplies each excluded unit into the next smaller one,
     * so its time is kept. With [1,1,1,1,1] and DH, minutes fold into seconds (61) and seconds
     * into millis (61001). Millis are not selected, so they are zeroed, which gives [0,0,0,1,1].
     * The array is changed in place.
     */
    private static long[] applyFlags(long[] units, int flags)
    {
        //add larger units to the next smaller so no data is lost
        for (int i = units.length - 1; i > 0; --i)
        {
            if ( (flags & FLAG_BITS[i]) != FLAG_BITS[i])
            {
                units[i - 1] += units[i] * UNIT_DIVISORS[i - 1]; //add the units
                units[i] = 0; //zero the units that should not be included
            }
        }
        if ( (flags & FLAG_BITS[0]) != FLAG_BITS[0])
        { //millis shouldn't be included
            units[0] = 0;
        }
        return units;
    }

    private static int indexOf(int item, int[] list)
    {
        int idx = 0;
        while ( (idx < list.length) && (item != list[idx]))
        {
            ++idx;
        }
        return (idx < list.length ? list[idx] : -1);
    }

    /**
     * Appends the name of every selected unit in the given index order, with the separator placed
     * only between entries. The result is the MessageFormat pattern, not the final text.
     */
    private static String join(int flags, long[] units, int[] indices,
                               String[] names, String separator)
    {
        StringBuffer back = new StringBuffer();

        for (int i = 0; i < indices.length; ++i)
        {
            int idx = indices[i];
            //the name index values should coorespond to the flag indices
            if (idx < FLAG_BITS.length &&
                (flags & FLAG_BITS[idx]) == FLAG_BITS[idx])
            {
                if (back.length() != 0) //continuing additions (1st not in list)
                {
                    back.append(separator);
                }
                back.append(names[idx]);
            }
        }

        return back.toString();
    }

    /**
     * Any value other than FMT_LONG or FMT_TINY, including the -1 passed by the two-argument
     * format, falls through to the short names.
     */
    private static String[] getNames(int fmt)
    {
        String[] back = null;
        switch (fmt)
        {
            default:
            case FMT_SHORT:
                back = SHORT_NAMES;
                break;
            case FMT_LONG:
                back = LONG_NAMES;
                break;
            case FMT_TINY:
                back = PLACEHOLDERS;
                break;
        }
        return back;
    }

    private static String getSeparator(int fmt)
    {
        String back = null;
        switch (fmt)
        {
            default:
            case FMT_SHORT:
                back = FIELD_SEPARATOR;
                break;
            case FMT_LONG:
                back = LIST_SEPARATOR;
                break;
            case FMT_TINY:
                back = TINY_SEPARATOR;
                break;
        }
        return back;
    }

    /**
     * FMT_LONG lists units from millis upward; FMT_SHORT and unrecognised values such as -1 list
     * days first.
     */
    private static int[] getIndexes(int fmt)
    {
        int[] back = null;
        switch (fmt)
        {
            default:
            case FMT_SHORT:
                back = REVERSE_INDEXES;
                break;
            case FMT_LONG:
                back = UNIT_INDEXES;
                break;
        }
        return back;
    }

    /**
     * Example: format(90061001, DH, ORD_DESC, FMT_TINY) splits to [0,0,0,1,1] and joins days and
     * hours as "{4}:{3}", which formats to "1:1".
     */
    public static String format(long delta, int flags, int idxFmt, int nameFmt)
    {
        long[] units = splitUnits(delta);

        units = applyFlags(units, flags);

        String fmt = join(flags, units, getIndexes(idxFmt), getNames(nameFmt),
                          getSeparator(nameFmt));

        // Arguments are indexed by unit, so {0} is millis and {4} is days; units that were folded
        // away hold zero.
        Object[] objs = new Object[units.length];
        for (int i = 0; i < objs.length; ++i)
        {
            objs[i] = new Long(units[i]);
        }

        // MessageFormat formats the Long arguments with the default locale's number format, so
        // large values such as 61001 may come out with grouping separators.
        return MessageFormat.format(fmt, objs);
    }

    /**
     * Passing -1 for both styles selects the default branches, which means days-first order, short
     * names and the ":" separator.
     */
    public static String format(long delta, int flags)
    {
        return format(delta, flags, -1, -1);
    }

    /**
     * Returns -1 for null, empty or unparsable input. For example, with ':' as separator, "2:5"
     * gives 2 days + 5 hours = 190800000, ":5" gives hours only, "3:" gives days only, and "7"
     * gives 7 days.
     */
    public static long parse(String span, char separator)
    {
        if (span == null)
        {
            return -1;
        }
        final int length = span.length();
        if (length == 0)
        {
            return -1;
        }

        long millis = -1;
        try
        {
            int days = 0;
            int hours = 0;
            int idx = span.lastIndexOf(separator);

            // A lone separator character has length 1, so it is handed to parseInt here; that
            // throws, and the result stays -1.
            if (idx < 0 || length == 1) /* single value day representation */
            {
                days = Integer.parseInt(span);
            }
            else /* separated days and hours */
            {
                boolean doDays = true;
                boolean doHours = true;
                if (idx == 0)
                {
                    doDays = false;
                } /* hours only */
                else if (idx == length - 1)
                {
                    doHours = false;
                } /* days only */

                if (doDays)
                {
                    days = Integer.parseInt(span.substring(0, idx));
                }
                if (doHours)
                {
                    hours = Integer.parseInt(span.substring(idx + 1, length));
                }
            }
            // The casts to long come before the multiplication, so large day counts don't overflow
            // int.
            millis = ( ( (long) days) * ONE_DAY) + ( ( (long) hours) * ONE_HOUR);
        }
        catch (NumberFormatException ex)
        {}

        return millis;
    }

    /**
     * Implements Span by delegating to the static format, passing ordering as the index style and
     * textStyle as the name style.
     */
    public String getString(long delta, int units, int ordering, int textStyle)
    {
        return format(delta, units, ordering, textStyle);
    }

    public String getString(long delta, int units)
    {
        return format(delta, units);
    }

}
