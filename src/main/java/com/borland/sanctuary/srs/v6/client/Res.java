/*
 * Loads the message table as a ResourceBundle when the class initializes, rejects it if its CRC32
 * field disagrees with the expected constant, and exposes the error texts as static fields fetched
 * by ResIndex position. Strings are reached by integer position, or by name through reflection on
 * ResIndex; the string-keyed ResourceBundle hooks return nothing.
 */
package com.borland.sanctuary.srs.v6.client;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

@SuppressWarnings("unchecked")
public class Res
{
  private static final long resourceCrc = 684515064L;

  /**
   * Base for message tables: a subclass fills strings, and the ResIndex constants are positions in
   * that array.
   */
  public static class Table extends ResourceBundle
  {
    public String[] strings;
    public String id = "com.borland.sanctuary.srs.v6.client.Res.Table";
    public long CRC32 = 684515064L;
    public static String getId()
    {
      return "package com.borland.sanctuary.srs.v6.client; res";
    }

    public static long getCRC32() {
      return 684515064L;
    }

    /**
     * An index out of range, or a null strings array, returns id followed by the index (99 gives
     * the id text ending in 99) instead of throwing.
     */
    public String getString(int resIndex)
    {
      try
      {
        return this.strings[resIndex]; } catch (Exception ex) {
      }
      return this.id + resIndex;
    }

    protected Object handleGetObject(String s)
    {
      return null;
    }

    public Enumeration getKeys()
    {
      return null;
    }

    /**
     * Unlike getString these throw on a bad index, and each pattern follows MessageFormat syntax.
     */
    public final String format(int i, Object[] args) {
      return MessageFormat.format(this.strings[i], args);
    }

    public final String format(int i, Object arg0) {
      return MessageFormat.format(this.strings[i], arg0);
    }

    public final String format(int i, Object arg0, Object arg1) {
      return MessageFormat.format(this.strings[i], arg0, arg1);
    }

    public final String format(int i, Object arg0, Object arg1, Object arg2) {
      return MessageFormat.format(this.strings[i], arg0, arg1, arg2);
    }
  }

  /**
   * getBundle instantiates the bundle class by name, and the cast requires it to extend Res.Table.
   * A failure here stops Res from initializing, and with it RegistrationClient's errorMessages,
   * which reads these fields.
   */
  static final Table table = (Table)ResourceBundle.getBundle("com.borland.sanctuary.srs.v6.client.ResTable");

  // Refuse a resource table that was built for a different set of strings.
  static
  {
    // Starting at the expected value lets a failed field read pass; a CRC32 of 0 is also accepted,
    // and any other value throws.
    long crc = 684515064L;
    try
    {
      crc = table.CRC32;
    }
    catch (Exception ex)
    {
    }
    if ((crc != 0L) && (crc != 684515064L)) {
      throw new MissingResourceException("Mismatching resources", "com.borland.sanctuary.srs.v6.client.ResTable", null);
    }
  }

  /**
   * These initializers run after the check above in textual order, so a rejected table never
   * supplies text.
   */
  static final String errInvalidCommunityMember = table.getString(ResIndex._errmsg_InvalidCommunityMember);

  static final String errUnknownErrorDebug = table.getString(ResIndex._errmsg_UnknownErrorDebug);

  static final String errInternalRequiredData = table.getString(ResIndex._errmsg_InternalRequiredData);

  static final String errUsageCountExceeded = table.getString(ResIndex._errmsg_UsageCountExceeded);

  static final String errUnknownError = table.getString(ResIndex._errmsg_UnknownError);

  static final String errNoInternet = table.getString(ResIndex._errmsg_NoInternet);

  static final String errEmailAddressInUse = table.getString(ResIndex._errmsg_EmailAddressInUse);

  static final String errCannotFindServer = table.getString(ResIndex._errmsg_CannotFindServer);

  static final String errUpgradeFailure = table.getString(ResIndex._errmsg_UpgradeFailure);

  static final String errCommunitySiteDown = table.getString(ResIndex._errmsg_CommunitySiteDown);

  static final String errInternalStreamingError = table.getString(ResIndex._errmsg_InternalStreamingError);

  static final String errUserNameInUse = table.getString(ResIndex._errmsg_UserNameInUse);

  static final String errInvalidSerialNumber = table.getString(ResIndex._errmsg_InvalidSerialNumber);

  static final String errRequiredDataMissing = table.getString(ResIndex._errmsg_RequiredDataMissing);

  static final String errConnectionFailed = table.getString(ResIndex._errmsg_ConnectionFailed);

  static final String errSerialNumberInUse = table.getString(ResIndex._errmsg_SerialNumberInUse);

  static final String errNoError = table.getString(ResIndex._errmsg_NoError);

  static final String errCannotConnect = table.getString(ResIndex._errmsg_CannotConnect);

  /**
   * Maps an id to the ResIndex field with a leading underscore: errmsg_NoError reads
   * _errmsg_NoError, 16, and returns that string. An unknown id gives null; the class is looked up
   * once and cached in resClass.
   */
  public static String getStringById(String id) { try { return getString(( resClass == null ? resClass = classForName("com.borland.sanctuary.srs.v6.client.ResIndex") : resClass).getDeclaredField("_" + id).getInt(null));
    }
    catch (Exception e)
    {
    }
    return null;
  }

  public static String getString(int index)
  {
    return table.getString(index);
  }

  static Class resClass = null;

  /**
   * Turns a missing class into an unchecked NoClassDefFoundError.
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className); } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
