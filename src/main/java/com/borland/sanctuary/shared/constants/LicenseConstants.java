package com.borland.sanctuary.shared.constants;

/**
 * Constants shared by the licence client and the licence server.
 */
public class LicenseConstants
{
  /**
   * Delimiter of the fields of a licence server reply
   */

  public static final String CL_DELIM_TOKEN = ",";
}
