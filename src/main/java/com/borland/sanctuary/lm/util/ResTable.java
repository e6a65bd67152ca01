package com.borland.sanctuary.lm.util;

// Default Locale messages
public class ResTable extends Res.Table
{
  // Data type specific data
  private final static String[] messages = {
   "" /* SanctuaryFax */, 
   "Required fields are marked with *" /* RequiredFields */,
   "" /* titleCommunityNews2 */,
   "YES! Send me information via postal mail  " /* SanctuaryByPostal */,
   "YES! Sign me up for facsimile notification  " /* SanctuaryByFax */,
   "Telephone " /* titlePhone */,
   "YES! Sign me up for email notification " /* SanctuaryByMail */,
   "Locale: " /* SanctuaryLocale */,
   "YES! Sign me up for telephone notification  " /* SanctuaryByPhone */,
   "Street address: " /* SanctuaryAddress */,
   "Telephone: " /* SanctuaryPhone */,
   "" /* titleFax */,
   "State/Province: " /* SanctuaryState */,
   "Job title: " /* SanctuaryTitle */,
   "First name: " /* SanctuaryFirstName */,
   "Password: " /* SanctuaryPassword */,
   "Company: " /* SanctuaryCompany */,
   "Postal mail " /* titlePostal */,
   "Country: " /* SanctuaryCountry */,
   "Other region: " /* SanctuaryRegion */,
   "" /* SanctuaryNA */,
   "YES! Sign me up for email notification of what's happening on the BDN site " /* CommunityNews2 */,
   "Zip/Postal code: " /* SanctuaryCode */,
   "Port: " /* SanctuaryPort */,
   "Corrupted license file" /* CorruptedLicenseFile */,
   "Host: " /* SanctuaryHost */,
   "City: " /* SanctuaryCity */,
   "Email " /* titleMail */,
   "Login name: " /* SanctuaryLogin */,
   "Email: " /* SanctuaryEmail */,
   "Last/Family name: " /* SanctuaryLastName */,
   "Uses proxy: " /* SanctuaryUsesProxy */,
  };

  public final static String signature = "";

  public ResTable() {
    strings = messages;
  }

  public static String getId() { return "package com.borland.sanctuary.lm.util;  res"; }
  public static long getCRC32() { return 778042971L; }
}
