/*
 * Loads the ResTable bundle when the class first loads and rejects it if its CRC32 field is
 * neither zero nor the expected value. It then copies 32 strings into static fields by the indexes
 * in ResIndex. The textual order matters: bundle must be set before the check block and the string
 * fields. If the check ran first, the read would fail on a null bundle, be swallowed, and let the
 * check pass. Strings can also be looked up by index, or by name, where the name is turned into a
 * ResIndex field through reflection.
 */
package com.borland.sanctuary.lm.util;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Res
{
  /**
   * Must equal the CRC32 default in Table and the value returned by ResTable.getCRC32. Otherwise a
   * table that sets the field would be rejected.
   */
  private static final long expectedCrc = 778042971L;

  // Localizable resources
  public static class Table extends ResourceBundle
  {
    // Locale independent properties
    public String id = "com.borland.sanctuary.lm.util.Res.Table";
    /**
     * Left null here; a subclass constructor fills it, as ResTable does with its messages array.
     */
    public String[] strings;
    /**
     * An instance field, so the static check reads the loaded subclass's value. A subclass that
     * never changes it always passes.
     */
    public long CRC32 = 778042971L;

    /**
     * Static, so ResTable.getId hides this method rather than overriding it; the result depends on
     * the class named in the call.
     */
    public static String getId() {
      return "package com.borland.sanctuary.lm.util; res";
    }

    public static long getCRC32() {
      return 778042971L;
    }

    // Locale dependent data
    public String getString(int index) {
      // A bad index or a null array is caught. For example, index 32 with ResTable's 32 entries
      // returns the id followed by "32".
      try {
        return strings[index];
      } catch (Exception e) {
      }
      return this.id + index;
    }

    // ResourceBundle methods
    protected Object handleGetObject(String key) { return null; }
    /**
     * With no keys and a null handleGetObject result, key-based ResourceBundle lookups find
     * nothing; strings are reached through the int-index methods.
     */
    public Enumeration getKeys() { return null; }

    // Formating methods
    public final String format(int index, Object[] args) { return MessageFormat.format(this.strings[index], args); }
    /**
     * Unlike getString, the format overloads do not catch errors, so a bad index throws. Braces
     * and quotes in the stored text are read as MessageFormat pattern syntax.
     */
    public final String format(int index, Object arg) { return MessageFormat.format(this.strings[index], arg); }
    public final String format(int index, Object arg1, Object arg2) { return MessageFormat.format(this.strings[index], arg1, arg2); }
    public final String format(int index, Object arg1, Object arg2, Object arg3) { return MessageFormat.format(this.strings[index], arg1, arg2, arg3); }
  }

  // Localizable resource instance
  static final Table bundle = (Table)ResourceBundle.getBundle("com.borland.sanctuary.lm.util.ResTable");

  // Reject a resource table whose checksum does not match these constants
  static
  {
    // Starting from the expected value means a failed read leaves a value that passes the check.
    long crc = expectedCrc;
    try {
      crc = bundle.CRC32;
    } catch (Exception e) {
    }
    // For example, 778042971 or 0 passes and 1 throws. Thrown here, the exception reaches the
    // first user of Res, or of Data, as an initialization error.
    if (crc != 0L && crc != expectedCrc)
      throw new MissingResourceException("Mismatching resources", "com.borland.sanctuary.lm.util.ResTable", null);
  }

  // Localizable resource constants:
  static final String
   fax                  = bundle.getString(ResIndex._SanctuaryFax),
   required             = bundle.getString(ResIndex._RequiredFields),
   titleCommunityNews   = bundle.getString(ResIndex._titleCommunityNews2),
   contactByPostal      = bundle.getString(ResIndex._SanctuaryByPostal),
   contactByFax         = bundle.getString(ResIndex._SanctuaryByFax),
   titlePhone           = bundle.getString(ResIndex._titlePhone),
   contactByEmail       = bundle.getString(ResIndex._SanctuaryByMail),
   locale               = bundle.getString(ResIndex._SanctuaryLocale),
   contactByPhone       = bundle.getString(ResIndex._SanctuaryByPhone),
   address              = bundle.getString(ResIndex._SanctuaryAddress),
   phone                = bundle.getString(ResIndex._SanctuaryPhone),
   titleFax             = bundle.getString(ResIndex._titleFax),
   state                = bundle.getString(ResIndex._SanctuaryState),
   jobTitle             = bundle.getString(ResIndex._SanctuaryTitle),
   firstName            = bundle.getString(ResIndex._SanctuaryFirstName),
   password             = bundle.getString(ResIndex._SanctuaryPassword),
   company              = bundle.getString(ResIndex._SanctuaryCompany),
   titlePostal          = bundle.getString(ResIndex._titlePostal),
   country              = bundle.getString(ResIndex._SanctuaryCountry),
   region               = bundle.getString(ResIndex._SanctuaryRegion),
   notApplicable        = bundle.getString(ResIndex._SanctuaryNA),
   communityNews        = bundle.getString(ResIndex._CommunityNews2),
   postalCode           = bundle.getString(ResIndex._SanctuaryCode),
   proxyPort            = bundle.getString(ResIndex._SanctuaryPort),
   corruptedFile        = bundle.getString(ResIndex._CorruptedLicenseFile),
   proxyHost            = bundle.getString(ResIndex._SanctuaryHost),
   city                 = bundle.getString(ResIndex._SanctuaryCity),
   titleEmail           = bundle.getString(ResIndex._titleMail),
   userId               = bundle.getString(ResIndex._SanctuaryLogin),
   email                = bundle.getString(ResIndex._SanctuaryEmail),
   lastName             = bundle.getString(ResIndex._SanctuaryLastName),
   useProxy             = bundle.getString(ResIndex._SanctuaryUsesProxy);

  // The string at the index ResIndex names "_" + name; null if there is none
  public static String getStringById(String name)
  {
    try
    {
      // ResIndex is loaded on the first call and cached; if it cannot be found, classForName
      // throws an Error, which the catch below does not stop.
      Class cls = resClass!=null ? resClass : (resClass = classForName("com.borland.sanctuary.lm.util.ResIndex"));
      // For example, "SanctuaryCity" becomes "_SanctuaryCity", whose value is 26, giving "City: "
      // from the default table.
      Field field = cls.getDeclaredField("_" + name);
      // A null receiver works because the ResIndex fields are static.
      return getString(field.getInt(null));
    }
    catch (Exception e)
    {
    }
    // Reached when the field is missing, or when it is not readable as an int.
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
      // Turns the checked exception into an unchecked error, so callers need no throws clause.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
