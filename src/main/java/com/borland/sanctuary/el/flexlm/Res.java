package com.borland.sanctuary.el.flexlm;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Res {

  static final Table table =
      (Table) ResourceBundle.getBundle("com.borland.sanctuary.el.flexlm.ResTable");

  static {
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

  public static String getStringById(String id) {
    String result = null;
    try {
      Field f = Res.class.getDeclaredField("_" + id);
      result = (String) f.get(null);
    } catch (Exception e) { }
    return result;
  }

  public static String getString(int id) {
    return table.getString(id);
  }

  public static class Table extends ResourceBundle {
    public String[] strings;
    public long CRC32 = 618738859;
    public String id = "com.borland.sanctuary.el.flexlm.Res.Table";

    public String getString(int n) {
      try {
        return strings[n];
      } catch (Exception ex) {
        return id + n; /* return an informative string */
      }
    }

    protected Object handleGetObject(String key) {
      return null;
    }

    public Enumeration getKeys() {
      return null;
    }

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

    public static long getCRC32() {
      return 618738859;
    }
  }

  static final String cannotReadLicenseFile = table.getString(0);
  static final String featureStartInFuture = table.getString(1);
  static final String badEncryptionHandshake = table.getString(2);
  static final String clockDifferenceTooLarge = table.getString(3);
  static final String inQueue = table.getString(4);
  static final String cannotRemoveLingerLicense = table.getString(5);
  static final String featureDatabaseCorrupted = table.getString(6);
  static final String allLicensesReserved = table.getString(7);
  static final String duplicateSelectionMismatch = table.getString(8);
  static final String userHostOnExcludeList = table.getString(9);
  static final String invalidTzVariable = table.getString(10);
  static final String outOfNetworkConnections = table.getString(11);
  static final String badVersionNumber = table.getString(12);
  static final String userHostNotOnIncludeList = table.getString(13);
  static final String noError = table.getString(14);
  static final String neverCheckedOut = table.getString(15);
  static final String cannotFindLicenseFile = table.getString(16);
  static final String invalidParameter = table.getString(17);
  static final String invalidLicenseSyntax = table.getString(18);
  static final String noServerForFeature = table.getString(19);
  static final String licensedUsersReached = table.getString(20);
  static final String invalidKeyData = table.getString(21);
  static final String noSuchFeature = table.getString(22);
  static final String noSocketConnection = table.getString(23);
  static final String clockCheckUnavailable = table.getString(24);
  static final String invalidLicenseKey = table.getString(25);
  static final String platformNotEnabled = table.getString(26);
  static final String signRequired = table.getString(27);
  static final String invalidPackageLine = table.getString(28);
  static final String publicKeyError = table.getString(29);
  static final String versionNewerThanServer = table.getString(30);
  static final String croNotSupported = table.getString(31);
  static final String objectInUse = table.getString(32);
  static final String checkoutExceedsMax = table.getString(33);
  static final String clockSetBack = table.getString(34);
  static final String invalidHost = table.getString(35);
  static final String featureExpired = table.getString(36);
  static final String invalidDateFormat = table.getString(37);
  static final String invalidServerData = table.getString(38);
  static final String noServerLines = table.getString(39);
  static final String cannotFindServerHostname = table.getString(40);
  static final String cannotConnectServer = table.getString(41);
  static final String cannotReadServerData = table.getString(42);
  static final String keyDataExpired = table.getString(43);
  static final String cannotWriteServerData = table.getString(44);
  static final String serverNoFeatureSupport = table.getString(45);
  static final String vendorDaemonTimeout = table.getString(46);
  static final String checkoutRejectedByFilter = table.getString(47);
  static final String platformNotAuthorized = table.getString(48);
  static final String socketCallFailed = table.getString(49);
  static final String featureRemovedDuringReread = table.getString(50);
  static final String networkConnectFailed = table.getString(51);
  static final String serverNodeDown = table.getString(52);
  static final String vendorDaemonDown = table.getString(53);
  static final String serverBusy = table.getString(54);
  static final String licenseFileVersionUnsupported = table.getString(55);
  static final String checkinFailure = table.getString(56);
  static final String serverTemporarilyBusy = table.getString(57);
  static final String usersQueued = table.getString(58);
  static final String serverVersionUnsupportedForFeature = table.getString(59);
  static final String messageChecksumFailure = table.getString(60);
  static final String tooManyLicensesRequested = table.getString(61);
  static final String serverChecksumFailure = table.getString(62);
  static final String cannotReadLicenseFromServer = table.getString(63);
}
