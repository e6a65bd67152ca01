/*
 * Fixed positions into Table.strings, one per unit name, read by Res when it loads.
 */
package com.borland.sanctuary.util;

public class ResIndex
{
   public static final int _daysShort = 0;
   public static final int _days = 1;
   public static final int _minutessShort = 2;
   public static final int _hoursShort = 3;
   public static final int _millis = 4;
   public static final int _seconds = 5;
   public static final int _secondsShort = 6;
   public static final int _hours = 7;
   public static final int _minutes = 8;
   public static final int _millisShort = 9;
}
