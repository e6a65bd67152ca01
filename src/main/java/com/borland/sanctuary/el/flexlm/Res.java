/*
 * Holds FLEXlm error texts as index-addressed strings, loaded from a ResourceBundle class chosen
 * for the default locale. Static setup runs in textual order. First the table is fetched, then the
 * static block rejects a table whose CRC32 field holds an unexpected value, and only then are the
 * named message constants read from the table. getString returns strings[n] through a guarded
 * lookup, while getStringById finds a static field by reflection.
 */
package com.borland.sanctuary.el.flexlm;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Res {

  /**
   * getBundle instantiates the bundle class by name. Because of the cast, any locale variant must
   * extend Table, or initialisation of Res fails.
   */
  static final Table table =
      (Table) ResourceBundle.getBundle("com.borland.sanctuary.el.flexlm.ResTable");

  static {
    // crc3 starts at the expected value, so a failed read of the field passes the check, and a
    // zero field is accepted too. Any other value throws MissingResourceException, which makes
    // loading Res fail.
    long crc3 = 618738859;
    try {
      crc3 = table.CRC32;
    } catch (Exception e) {
    }
    if (crc3 != 0 && crc3 != 618738859) {
      throw new MissingResourceException("Mismatching resources",
                                         "com.borland.sanctuary.el.flexlm.ResTable",
                                         (String) null);
    }
  }

  /**
   * Prefixes id with an underscore and reads the matching static field of Res. Any failure returns
   * null, such as a missing field, an instance field or a non-String value.
   */
  public static String getStringById(String id) {
    String result = null;
    try {
      Field f = Res.class.getDeclaredField("_" + id);
      result = (String) f.get(null);
    } catch (Exception e) { }
    return result;
  }

  /**
   * Uses the table's guarded lookup, so an out-of-range index yields a placeholder string instead
   * of throwing.
   */
  public static String getString(int id) {
    return table.getString(id);
  }

  /**
   * Base for index-based bundles. Subclasses fill strings, and ResourceBundle's string-key lookups
   * find nothing here because handleGetObject always returns null.
   */
  public static class Table extends ResourceBundle {
    public String[] strings;
    /**
     * The instance value that the static block in Res checks. Subclasses that leave it alone pass
     * the check.
     */
    public long CRC32 = 618738859;
    public String id = "com.borland.sanctuary.el.flexlm.Res.Table";

    public String getString(int n) {
      try {
        // A bad index or a null array gives the id string with the number appended, so index 99
        // ends in Table99.
        return strings[n];
      } catch (Exception ex) {
        return id + n; /* return an informative string */
      }
    }

    protected Object handleGetObject(String key) {
      return null;
    }

    /**
     * Returns null rather than an empty enumeration, so callers of getKeys must handle null.
     */
    public Enumeration getKeys() {
      return null;
    }

    /**
     * Unlike getString, the format methods don't guard the index, so a bad n throws. The entry is
     * used as a MessageFormat pattern filled with the arguments.
     */
    public final String format(int n, Object[] arguments) {
      return MessageFormat.format(strings[n], arguments);
    }

    public final String format(int n, Object argument0) {
      return MessageFormat.format(strings[n], argument0);
    }

    public final String format(int n, Object argument0, Object argument1) {
      return MessageFormat.format(strings[n], argument0, argument1);
    }

    public final String format(int n, Object argument0, Object argument1,
                               Object argument2) {
      return MessageFormat.format(strings[n], argument0, argument1, argument2);
    }

    public static String getId() {
      return "package com.borland.sanctuary.el.flexlm; res";
    }

    /**
     * Returns the same number as the CRC32 field's default, but the static check reads the field,
     * not this method.
     */
    public static long getCRC32() {
      return 618738859;
    }
  }

  /**
   * These constants are filled when Res initialises, after the CRC check. Each takes one table
   * entry through the guarded getString.
   */
  static final String cannotReadLicenseFile = table.getString(ResIndex._FlexErr_31);
  static final String featureStartInFuture = table.getString(ResIndex._FlexErr_32);
  static final String badEncryptionHandshake = table.getString(ResIndex._FlexErr_34);
  static final String clockDifferenceTooLarge = table.getString(ResIndex._FlexErr_35);
  static final String inQueue = table.getString(ResIndex._FlexErr_36);
  static final String cannotRemoveLingerLicense = table.getString(ResIndex._FlexErr_101);
  static final String featureDatabaseCorrupted = table.getString(ResIndex._FlexErr_37);
  static final String allLicensesReserved = table.getString(ResIndex._FlexErr_102);
  static final String duplicateSelectionMismatch = table.getString(ResIndex._FlexErr_38);
  static final String userHostOnExcludeList = table.getString(ResIndex._FlexErr_39);
  static final String invalidTzVariable = table.getString(ResIndex._FlexErr_72);
  static final String outOfNetworkConnections = table.getString(ResIndex._FlexErr_107);
  static final String badVersionNumber = table.getString(ResIndex._FlexErr_78);
  static final String userHostNotOnIncludeList = table.getString(ResIndex._FlexErr_40);
  static final String noError = table.getString(ResIndex._FlexErr_1);
  static final String neverCheckedOut = table.getString(ResIndex._FlexErr_42);
  static final String cannotFindLicenseFile = table.getString(ResIndex._FlexErr_2);
  static final String invalidParameter = table.getString(ResIndex._FlexErr_43);
  static final String invalidLicenseSyntax = table.getString(ResIndex._FlexErr_3);
  static final String noServerForFeature = table.getString(ResIndex._FlexErr_4);
  static final String licensedUsersReached = table.getString(ResIndex._FlexErr_5);
  static final String invalidKeyData = table.getString(ResIndex._FlexErr_45);
  static final String noSuchFeature = table.getString(ResIndex._FlexErr_6);
  static final String noSocketConnection = table.getString(ResIndex._FlexErr_8);
  static final String clockCheckUnavailable = table.getString(ResIndex._FlexErr_48);
  static final String invalidLicenseKey = table.getString(ResIndex._FlexErr_9);
  static final String platformNotEnabled = table.getString(ResIndex._FlexErr_49);
  static final String signRequired = table.getString(ResIndex._FlexErr_115);
  static final String invalidPackageLine = table.getString(ResIndex._FlexErr_83);
  static final String publicKeyError = table.getString(ResIndex._FlexErr_116);
  static final String versionNewerThanServer = table.getString(ResIndex._FlexErr_84);
  static final String croNotSupported = table.getString(ResIndex._FlexErr_117);
  static final String objectInUse = table.getString(ResIndex._FlexErr_87);
  static final String checkoutExceedsMax = table.getString(ResIndex._FlexErr_88);
  static final String clockSetBack = table.getString(ResIndex._FlexErr_89);
  static final String invalidHost = table.getString(ResIndex._FlexErr_10);
  static final String featureExpired = table.getString(ResIndex._FlexErr_11);
  static final String invalidDateFormat = table.getString(ResIndex._FlexErr_12);
  static final String invalidServerData = table.getString(ResIndex._FlexErr_13);
  static final String noServerLines = table.getString(ResIndex._FlexErr_14);
  static final String cannotFindServerHostname = table.getString(ResIndex._FlexErr_15);
  static final String cannotConnectServer = table.getString(ResIndex._FlexErr_16);
  static final String cannotReadServerData = table.getString(ResIndex._FlexErr_17);
  static final String keyDataExpired = table.getString(ResIndex._FlexErr_51);
  static final String cannotWriteServerData = table.getString(ResIndex._FlexErr_18);
  static final String serverNoFeatureSupport = table.getString(ResIndex._FlexErr_19);
  static final String vendorDaemonTimeout = table.getString(ResIndex._FlexErr_53);
  static final String checkoutRejectedByFilter = table.getString(ResIndex._FlexErr_54);
  static final String platformNotAuthorized = table.getString(ResIndex._FlexErr_90);
  static final String socketCallFailed = table.getString(ResIndex._FlexErr_58);
  static final String featureRemovedDuringReread = table.getString(ResIndex._FlexErr_93);
  static final String networkConnectFailed = table.getString(ResIndex._FlexErr_96);
  static final String serverNodeDown = table.getString(ResIndex._FlexErr_97);
  static final String vendorDaemonDown = table.getString(ResIndex._FlexErr_98);
  static final String serverBusy = table.getString(ResIndex._FlexErr_21);
  static final String licenseFileVersionUnsupported = table.getString(ResIndex._FlexErr_22);
  static final String checkinFailure = table.getString(ResIndex._FlexErr_23);
  static final String serverTemporarilyBusy = table.getString(ResIndex._FlexErr_24);
  static final String usersQueued = table.getString(ResIndex._FlexErr_25);
  static final String serverVersionUnsupportedForFeature = table.getString(ResIndex._FlexErr_26);
  static final String messageChecksumFailure = table.getString(ResIndex._FlexErr_60);
  static final String tooManyLicensesRequested = table.getString(ResIndex._FlexErr_27);
  static final String serverChecksumFailure = table.getString(ResIndex._FlexErr_61);
  static final String cannotReadLicenseFromServer = table.getString(ResIndex._FlexErr_62);
}
