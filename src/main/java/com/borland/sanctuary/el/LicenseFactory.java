package com.borland.sanctuary.el;

import com.borland.sanctuary.c4.NetworkedLicense;
import com.borland.sanctuary.c4.Product;
import com.borland.sanctuary.el.flexlm.FlexlmLicense;
import com.borland.sanctuary.license.client.LicenseClient;
import com.borland.sanctuary.srs.v6.common.ParamData;
import com.borland.sanctuary.util.NumberParser;

/**
 * Creates the client of a networked licence by the server type of the
 * product ("styp": 0 = licence server, 1 = licence file or port@host),
 * set up from the product's server attributes.
 */
public class LicenseFactory
{
  private static final String[] messages = {
    "No error",                                           //  0
    "License information incomplete",                     //  1
    "License not found",                                  //  2
    "License expired",                                    //  3
    "Cannot connect to the license server",               //  4
    "All licenses are in use",                            //  5
    "Invalid license request",                            //  6
    "Invalid reply from the license server",              //  7
    "Invalid license server host",                        //  8
    "User or host not allowed",                           //  9
    "Connection to the license server lost",              // 10
    "Unknown license server host",                        // 11
    "License refused by the license server",              // 12
    "License server error",                               // 13
    "License server error",                               // 14
    "License server error",                               // 15
    "License server error",                               // 16
    "Unknown backup license server host",                 // 17
    "Cannot connect to the backup license server",        // 18
    "Unknown error",                                      // 19
    "License server error"                                // 20
  };

  /**
   * @param code a client error code
   * @return the text of the code
   */

  public static String getErrorMsg(int code)
  {
    if (code < 0 || code >= messages.length) code = 19;
    return messages[code];
  }

  /**
   * A licence without heartbeats.
   * @param sessionId int
   * @param p Product
   * @return the licence, null for a product without a licence server
   */

  public static NetworkedLicense createManualLicense(int sessionId, Product p)
  {
    NetworkedLicense license;

    switch (p.getLserverType())
    {
      case 0  : license = new LicenseClient(p);
      break;
      case 1  : license = new FlexlmLicense(p);
      break;
      default : return null;
    }

    license.setImprintId(sessionId);

    String host = p.getCustomAttributeValue(ParamData.serverIp);
    if (host != null) license.setHost(host);
    license.setPort(NumberParser.parseIntOr(
      p.getCustomAttributeValue(ParamData.serverPort), 0));
    license.setBackup(p.getCustomAttributeValue(ParamData.backupIp),
      NumberParser.parseIntOr(p.getCustomAttributeValue(ParamData.backupPort), 0));

    return license;
  }

  /**
   * A licence kept alive by heartbeats, with the grace period ("rmtm", ms)
   * and the heartbeat interval ("hbeat", ms) of the product.
   * @param sessionId int
   * @param p Product
   * @param handler gets the events of the licence
   * @param signedOut start the heartbeats even when the checkout fails
   * @return the licence, null for a product without a licence server
   */

  public static NetworkedLicense createLicense(int sessionId, Product p,
                                               SanctHandler handler, boolean signedOut)
  {
    NetworkedLicense license = createManualLicense(sessionId, p);
    if (license == null) return null;

    return new LicenseProxy(license, handler, signedOut,
      NumberParser.parseLongOr(p.getCustomAttributeValue(ParamData.gracePeriod), 0),
      NumberParser.parseLongOr(p.getCustomAttributeValue(ParamData.heartBeat), 0));
  }
}
