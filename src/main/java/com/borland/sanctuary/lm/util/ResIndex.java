/*
 * Indexes 0 through 31 into Table.strings, one per Res constant, in the same order as ResTable's
 * messages array. Res.getStringById finds these fields by reflection under the name with its
 * leading underscore added, so renaming a field breaks lookups by name.
 */
package com.borland.sanctuary.lm.util;

// Symbolical indeices for Res strings

public class ResIndex
{
   public static final int _SanctuaryFax = 0;
   public static final int _RequiredFields = 1;
   public static final int _titleCommunityNews2 = 2;
   public static final int _SanctuaryByPostal = 3;
   public static final int _SanctuaryByFax = 4;
   public static final int _titlePhone = 5;
   public static final int _SanctuaryByMail = 6;
   public static final int _SanctuaryLocale = 7;
   public static final int _SanctuaryByPhone = 8;
   public static final int _SanctuaryAddress = 9;
   public static final int _SanctuaryPhone = 10;
   public static final int _titleFax = 11;
   public static final int _SanctuaryState = 12;
   public static final int _SanctuaryTitle = 13;
   public static final int _SanctuaryFirstName = 14;
   public static final int _SanctuaryPassword = 15;
   public static final int _SanctuaryCompany = 16;
   public static final int _titlePostal = 17;
   public static final int _SanctuaryCountry = 18;
   public static final int _SanctuaryRegion = 19;
   public static final int _SanctuaryNA = 20;
   public static final int _CommunityNews2 = 21;
   public static final int _SanctuaryCode = 22;
   public static final int _SanctuaryPort = 23;
   public static final int _CorruptedLicenseFile = 24;
   public static final int _SanctuaryHost = 25;
   public static final int _SanctuaryCity = 26;
   public static final int _titleMail = 27;
   public static final int _SanctuaryLogin = 28;
   public static final int _SanctuaryEmail = 29;
   public static final int _SanctuaryLastName = 30;
   /**
    * The highest index; ResTable holds 32 entries, so it is in range. A new index needs a matching
    * array entry, or getString returns its id-plus-index fallback.
    */
   public static final int _SanctuaryUsesProxy = 31;
}
