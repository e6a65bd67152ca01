/*
 * Supplies the error texts as a Res.Table subclass, which ResourceBundle.getBundle creates through
 * its no-argument constructor.
 */
package com.borland.sanctuary.srs.v6.client;

public class ResTable extends Res.Table
{
  /**
   * The order must match ResIndex, not the response codes; the Res err fields connect the two.
   * Each {0} receives the numeric code through MessageFormat, and the newline splits the text into
   * two lines. Because MessageFormat treats a single quote as syntax, a quote added to any text
   * must be doubled to appear.
   */
  private static final String[] messages = { "Invalid login name, email, or password. ({0})\nCorrect the data and try again.", "Internal Error({0})\nPlease try other registration methods.", "Internal error:  Required data is missing from registration information. ({0})", "The registration limit has been reached for this serial number. ({0})\nYou cannot register electronically. Please use telephone registration.", "Internal Error({0})\nPlease try other registration methods.", "Unable to detect Internet connection.({0})\n<ake sure you are connected to the Internet.", "The email address provided is already known.({0})\nYou cannot set up a new account with this email address. Please enter a valid email address.", "Unable to contact registration server.({0})\nPlease try again later. If the error occurs, try other registration methods.", "The serial # entered is an upgrade only version of the product, and requires a prior version of the product to be registered.  That registration entry was NOT found, registration failed.  ({0})", "The Acme Community site is currently unavailable.({0})\nPlease try again later. If the error occurs, try other registration methods.", "Internal error:  Cannot create data stream.({0})\nPlease try again. If the error occurs, try other registration methods.", "The login name you have chosen is already in use.({0})\nPlease choose a different login name.", "The serial number provided is not valid. ({0})\nCorrect the data and try again. If the error occurs, use telephone registration.", "Some required data for creating a new Software Registration Account was not provided. ({0})", "Connection was lost during registration.({0})\nMake sure you are connected to the Internet and try again. If the error occurs, try other registration methods.", "The serial number provided is registered to a different user. ({0})\nYou cannot register electronically. Please use telephone registration.", "Registration Successful. ({0})", "Cannot connect to registration server.({0})\nPlease try again later. If the error occurs, try other registration methods." }
  ;

  public static final String signature = "";

  public ResTable()
  {
    // Installs the array so that Table.getString and format can index it.
    this.strings = messages;
  }

  public static String getId()
  {
    return "package com.borland.sanctuary.srs.v6.client;  res";
  }

  /**
   * Res checks the inherited CRC32 field, not this method, so both must keep the same value.
   */
  public static long getCRC32()
  {
    return 684515064L;
  }
}
