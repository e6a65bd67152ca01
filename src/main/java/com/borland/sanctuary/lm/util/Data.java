/*
 * Shared constants for encodings, file names and extensions, system property keys and form labels.
 * Most are compile-time constants that the compiler inlines, so reading them never starts this
 * class. The label fields from FirstName on are copied from Res, though, so touching any of them
 * runs Res's static setup first, which loads the resource table and checks its CRC. If that check
 * fails, the first access here throws an initialization error instead of giving back a value.
 */
package com.borland.sanctuary.lm.util;

public class Data
{
  public  static final String ENCODE_SLIPS    = "ISO-8859-1";
  public  static final String ENCODE_DATABLOCK= "UTF-8";

  /**
   * CharsetAliases.resolveAlias passes this as the default to System.getProperty("file.encoding",
   * ...), so it is used only when that property is unset and the requested encoding was rejected.
   */
  public  static final String ENCODE_RESPONSE = "ISO-8859-1";
  public  static final String ENCODE_UTF8     = "UTF-8";
  public  static final String ENCODE_ANSI     = "ISO-8859-1";
  public  static final String ACTIVATION_SLIP = "reg";
  public  static final String DEFAULT_SLIP    = "";
  
  public  static final String INFO_DIR        = ".borland";
  public  static final String INFO            = "borland";
  public  static final String INFO_EXT        = "";
  public  static final String SLIP_EXT        = ".slip";
  public  static final String TXT_EXT         = ".txt";
  public  static final String EML_EXT         = "";

  /**
   * Both parts are literals, so the sum is still a compile-time constant and is folded at compile
   * time.
   */
  public  static final String PACKAGE_FILE    = "borland" + ".pkg";
  public  static final String PKG_FILE_HDR    = "Package Titles for licenses in borland.lic file";
  public  static final String CORRUPTED       = ".corrupted";

  public  static final String ALPHABET32      = "";

  public  static final String EmailId         = "emid";
  public  static final String PhoneId         = "phid";

  public  static final String LicenseHtml     = "license.html";
  public  static final String MobileSet       = "mobileset";
  public  static final String WebServices     = "webservices";

  public  static final String LicDelimiter    = "_";
  public  static final String DefaultEmail    = "";
  public  static final String DefaultUrl      = "http://reg.example";

  public  static final String RegProperties   = "reg.properties";

  /**
   * Keys for System.getProperty, not values; the standard properties give the user's home
   * directory and login name.
   */
  public  static final String USER_HOME       = "user.home";
  public  static final String USER_NAME       = "user.name";
  public  static final String ADMINISTRATOR_USER  = "Administrator";
  public  static final String ROOT_USER           = "root";

  /**
   * These are not compile-time constants because Res fills its fields from the bundle at run time.
   * Their values are therefore fixed when this class first loads, in the default locale's table
   * that Res selected then.
   */
  public  static final String FirstName     = Res.firstName;
  public  static final String LastName      = Res.lastName;
  public  static final String Company       = Res.company;
  public  static final String UserId        = Res.userId;
  public  static final String Password      = Res.password;
  public  static final String Email         = Res.email;
  public  static final String JobTitle      = Res.jobTitle;
  public  static final String Phone         = Res.phone;
  public  static final String Fax           = Res.fax;
  public  static final String Address       = Res.address;
  public  static final String City          = Res.city;
  public  static final String State         = Res.state;
  public  static final String Region        = Res.region;
  public  static final String PostalCode    = Res.postalCode;
  public  static final String Country       = Res.country;
  public  static final String Locale        = Res.locale;
  public  static final String Required      = Res.required;
  public  static final String UseProxy      = Res.useProxy;
  public  static final String ProxyHost     = Res.proxyHost;
  public  static final String ProxyPort     = Res.proxyPort;
  public  static final String NA            = Res.notApplicable;

  /**
   * Matches the marker named in the RequiredFields message ("Required fields are marked with *").
   */
  public  static final String Star      = "*";
  public  static final String Stars     = "**********";

  public  static final String titleEmail          = Res.titleEmail;
  public  static final String titlePhone          = Res.titlePhone;
  public  static final String titleFax            = Res.titleFax;
  public  static final String titlePostal         = Res.titlePostal;
  public  static final String titleCommunityNews  = Res.titleCommunityNews;

  public  static final String ContactByEmail      = Res.contactByEmail;
  public  static final String ContactByPhone      = Res.contactByPhone;
  public  static final String ContactByFax        = Res.contactByFax;
  public  static final String ContactByPostal     = Res.contactByPostal;
  public  static final String CommunityNews       = Res.communityNews;

  public  static final String CORRUPTED_FILE      = Res.corruptedFile;
  
  public  static final String SLIP_DELIMITER = "-----";
}
