package com.borland.sanctuary.lm.util;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Res
{
  private static final long expectedCrc = 778042971L;

  // Localizable resources
  public static class Table extends ResourceBundle
  {
    // Locale independent properties
    public String id = "com.borland.sanctuary.lm.util.Res.Table";
    public String[] strings;
    public long CRC32 = 778042971L;

    public static String getId() {
      return "package com.borland.sanctuary.lm.util; res";
    }

    public static long getCRC32() {
      return 778042971L;
    }

    // Locale dependent data
    public String getString(int index) {
      try {
        return strings[index];
      } catch (Exception e) {
      }
      return this.id + index;
    }

    // ResourceBundle methods
    protected Object handleGetObject(String key) { return null; }
    public Enumeration getKeys() { return null; }

    // Formating methods
    public final String format(int index, Object[] args) { return MessageFormat.format(this.strings[index], args); }
    public final String format(int index, Object arg) { return MessageFormat.format(this.strings[index], arg); }
    public final String format(int index, Object arg1, Object arg2) { return MessageFormat.format(this.strings[index], arg1, arg2); }
    public final String format(int index, Object arg1, Object arg2, Object arg3) { return MessageFormat.format(this.strings[index], arg1, arg2, arg3); }
  }

  // Localizable resource instance
  static final Table bundle = (Table)ResourceBundle.getBundle("com.borland.sanctuary.lm.util.ResTable");

  // Reject a resource table whose checksum does not match these constants
  static
  {
    long crc = expectedCrc;
    try {
      crc = bundle.CRC32;
    } catch (Exception e) {
    }
    if (crc != 0L && crc != expectedCrc)
      throw new MissingResourceException("Mismatching resources", "com.borland.sanctuary.lm.util.ResTable", null);
  }

  // Localizable resource constants:
  static final String
   fax                  = bundle.getString(0) /* SanctuaryFax */,
   required             = bundle.getString(1) /* RequiredFields */,
   titleCommunityNews   = bundle.getString(2) /* titleCommunityNews2 */,
   contactByPostal      = bundle.getString(3) /* SanctuaryByPostal */,
   contactByFax         = bundle.getString(4) /* SanctuaryByFax */,
   titlePhone           = bundle.getString(5) /* titlePhone */,
   contactByEmail       = bundle.getString(6) /* SanctuaryByMail */,
   locale               = bundle.getString(7) /* SanctuaryLocale */,
   contactByPhone       = bundle.getString(8) /* SanctuaryByPhone */,
   address              = bundle.getString(9) /* SanctuaryAddress */,
   phone                = bundle.getString(10) /* SanctuaryPhone */,
   titleFax             = bundle.getString(11) /* titleFax */,
   state                = bundle.getString(12) /* SanctuaryState */,
   jobTitle             = bundle.getString(13) /* SanctuaryTitle */,
   firstName            = bundle.getString(14) /* SanctuaryFirstName */,
   password             = bundle.getString(15) /* SanctuaryPassword */,
   company              = bundle.getString(16) /* SanctuaryCompany */,
   titlePostal          = bundle.getString(17) /* titlePostal */,
   country              = bundle.getString(18) /* SanctuaryCountry */,
   region               = bundle.getString(19) /* SanctuaryRegion */,
   notApplicable        = bundle.getString(20) /* SanctuaryNA */,
   communityNews        = bundle.getString(21) /* CommunityNews2 */,
   postalCode           = bundle.getString(22) /* SanctuaryCode */,
   proxyPort            = bundle.getString(23) /* SanctuaryPort */,
   corruptedFile        = bundle.getString(24) /* CorruptedLicenseFile */,
   proxyHost            = bundle.getString(25) /* SanctuaryHost */,
   city                 = bundle.getString(26) /* SanctuaryCity */,
   titleEmail           = bundle.getString(27) /* titleMail */,
   userId               = bundle.getString(28) /* SanctuaryLogin */,
   email                = bundle.getString(29) /* SanctuaryEmail */,
   lastName             = bundle.getString(30) /* SanctuaryLastName */,
   useProxy             = bundle.getString(31) /* SanctuaryUsesProxy */;

  // Look up a static field named "_" + name; null if there is none
  public static String getStringById(String name)
  {
    try
    {
      Class cls = resClass!=null ? resClass : (resClass = classForName("com.borland.sanctuary.lm.util.Res"));
      Field field = cls.getDeclaredField("_" + name);
      return (String)field.get(null);
    }
    catch (Exception e)
    {
    }
    return null;
  }

  // Allow indexed search
  public static String getString(int index) { return bundle.getString(index); }

  // Res class, loaded on the first lookup by name
  static Class resClass;

  static Class classForName(String className)
  {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
