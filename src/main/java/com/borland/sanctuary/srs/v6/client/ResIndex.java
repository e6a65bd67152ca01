/*
 * Names each position in ResTable's messages array; every value must equal that message's place in
 * the array, so _errmsg_NoError, 16, selects the success text.
 */
package com.borland.sanctuary.srs.v6.client;

/**
 * Values run from 0 to 17 with no gaps, one for each of the array's 18 entries.
 */
public class ResIndex
{
  public static final int _errmsg_InvalidCommunityMember = 0;

  public static final int _errmsg_UnknownErrorDebug = 1;

  public static final int _errmsg_InternalRequiredData = 2;

  public static final int _errmsg_UsageCountExceeded = 3;

  public static final int _errmsg_UnknownError = 4;

  public static final int _errmsg_NoInternet = 5;

  public static final int _errmsg_EmailAddressInUse = 6;

  public static final int _errmsg_CannotFindServer = 7;

  public static final int _errmsg_UpgradeFailure = 8;

  public static final int _errmsg_CommunitySiteDown = 9;

  public static final int _errmsg_InternalStreamingError = 10;

  public static final int _errmsg_UserNameInUse = 11;

  public static final int _errmsg_InvalidSerialNumber = 12;

  public static final int _errmsg_RequiredDataMissing = 13;

  public static final int _errmsg_ConnectionFailed = 14;

  public static final int _errmsg_SerialNumberInUse = 15;

  public static final int _errmsg_NoError = 16;

  public static final int _errmsg_CannotConnect = 17;
}
