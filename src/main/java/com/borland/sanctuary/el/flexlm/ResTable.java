/*
 * Supplies the English messages for the Res bundle lookup. getBundle instantiates this class
 * through its public no-argument constructor, which installs the message array as the inherited
 * strings. Index n of Res.getString is position n in the array. The entries follow the order of
 * the named constants declared in Res, from cannotReadLicenseFile first to
 * cannotReadLicenseFromServer last.
 */
package com.borland.sanctuary.el.flexlm;

public class ResTable extends Res.Table {

  /**
   * Lookups are purely positional, so inserting, removing or moving an entry changes the text
   * returned for every later index.
   */
  private static final String[] messages = {
    "Cannot read license file",
    "Feature start date is in the future",
    "Bad encryption handshake with daemon",
    "Clock difference too large between client and server",
    "In the queue for this feature",
    "Cannot remove a linger license",
    "Feature database corrupted in daemon",
    "All licenses are reserved for others",
    "Duplicate selection mismatch for this feature",
    "User/host on EXCLUDE list for feature",
    "Invalid TZ environment variable",
    "License server out of network connections",
    "Bad version number - must be floating point number, with no letters",
    "User/host not on INCLUDE list for feature",
    "No Error",
    "Feature was never checked out",
    "Cannot find license file",
    "Invalid parameter",
    "Invalid license file syntax",
    "No server for this feature",
    "Licensed number of users already reached",
    "Invalid FLEXlm key data supplied",
    "No such feature exists",
    "No socket connection to license manager server",
    "Clock setting check not available in daemon",
    "Invalid license key (inconsistent license key)",
    "FLEXlm platform not enabled",
    "SIGN= attribute required, but missing from license",
    "Invalid PACKAGE line in license file",
    "Error in Public Key package",
    "FLEXlm version of client newer than server",
    "CRO not supported for this platform",
    "License object already in use",
    "Checkout exceeds MAX specified in options file",
    "System clock has been set back",
    "Invalid host",
    "Feature has expired",
    "Invalid date format in license file",
    "Invalid returned data from license server",
    "No SERVER lines in license file",
    "Cannot find SERVER hostname in network database",
    "Cannot connect to license server",
    "Cannot read data from license server",
    "FLEXlm key data has expired",
    "Cannot write data to license server",
    "License server does not support this feature",
    "FLEXlm vendor daemon did not respond within timeout interval",
    "Checkout request rejected by vendor-defined checkout filter",
    "This platform not authorized by license",
    "socket() call failed",
    "Feature removed during lmreread, or wrong SERVER line hostid.",
    "Network connect to this_host failed",
    "Server node is down or not responding",
    "The desired vendor daemon is down",
    "License server busy (no majority)",
    "License file does not support this version",
    "Feature checkin failure detected at license server",
    "License server temporarily busy (new server connecting)",
    "Users are queued for this feature",
    "License server does not support this version of this feature",
    "Message checksum failure",
    "Request for more licenses than this feature supports",
    "Server message checksum failure",
    "Cannot read license file data from server"
  };

  public static final String signature = "";
  /**
   * A separate static method that hides Table.getId for calls made through ResTable.
   */
  public static String getId() {
    return "package com.borland.sanctuary.el.flexlm;  res";
  }

  /**
   * Repeats the number that Table's CRC32 field already holds. The constructor leaves that field
   * alone, so the static check in Res passes.
   */
  public static long getCRC32() {
    return 618738859;
  }

  public ResTable() {
    // strings refers to this shared static array, not a copy, so every ResTable instance sees the
    // same entries.
    strings = messages;
  }
}
