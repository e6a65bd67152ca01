/*
 * Shared constants for the licensing code: text encodings, product ids and labels, SKU, platform,
 * term and commercial codes, file name parts, registration form prompts, license status and server
 * codes. Several int code groups are numbered from 0 in the same order as a matching String array,
 * so a code is used directly as an array index; skuLabel, platformLabel, termTypeLabel and
 * commercialLabel work this way. getPlatformLabel is the only method, and the only lookup that
 * range-checks its code. Indexing any other label array with a code outside its range throws
 * ArrayIndexOutOfBoundsException, so adding a code means adding its label at the same position.
 */
package com.borland.enterprise.license.janeva.util;

public class Data {
  /** The encoding of the license slip stream.  Default is ISO-8859-1. */
  public static final String ENCODE_SLIPS    = "ISO-8859-1";
  /**
   * The encoding of the signed registration/activation data block.
   */
  public static final String ENCODE_DATABLOCK= "UTF-8";
  /**
   * The encoding for the response we return
   * ( response contains the sign + raw data ).
   */
  public static final String ENCODE_RESPONSE = "ISO-8859-1";
  /**
   * The UTF-8 encoding name.
   */
  public static final String ENCODE_UTF8 = "UTF-8";
  /**
   * The ANSI encoding name.
   */
  public static final String ENCODE_ANSI = "ISO-8859-1";

  public static final int TEST = -1;

  /*
   * All the product id
   */
  public static final int JBUILDER_ID      = 1085;

  /**
   * Each pack id is the base plus its number, e.g. WIRELESSPACK3 is 15000 + 3 = 15003.
   */
  public static final int WIRELESSPACKBASE = 15000;
  public static final int WIRELESSPACK1    = 15001;
  public static final int WIRELESSPACK2    = 15002;
  public static final int WIRELESSPACK3    = 15003;
  public static final int WIRELESSPACK4    = 15004;

  /**
   * As with the wireless packs, WEBSERVICES2 is 16000 + 2 = 16002.
   */
  public static final int WEBSERVICESBASE  = 16000;
  public static final int WEBSERVICES1     = 16001;
  public static final int WEBSERVICES2     = 16002;
  public static final int WEBSERVICES3     = 16003;

  /**
   * These ids are spaced 100 apart and each ends in 01: 9001, 9101, 9201, 9301, 9401.
   */
  public static final int OI_SERVERTRACE   = 9001;
  public static final int OI_PROFILER      = 9101;
  public static final int OI_THREADD       = 9201;
  public static final int OI_CCOVERAGE     = 9301;
  public static final int OI_DOTNET        = 9401;

  /*
   * The label corresponding to each id
   */
  public static final String JBUILDER_LABEL       = "Fellini";

  /**
   * Only the first wireless pack and the first web services id have a label here; the other
   * numbered ids have none.
   */
  public static final String WIRELESSPACK1_LABEL  = "JBuilder MobileSet";

  public static final String WEBSERVICES1_LABEL   = "Web Services Kit for Java";

  public static final String OI_SERVERTRACE_LABEL = "Optimizeit ServerTrace 1.0";
  public static final String OI_PROFILER_LABEL    = "Optimizeit Profiler 5.0";
  public static final String OI_THREADD_LABEL     = "Optimizeit Thread Debugger 1.2";
  public static final String OI_CCOVERAGE_LABEL   = "Optimizeit Code Coverage 1.3";
  public static final String OI_DOTNET_LABEL      = "Optimizeit .NET 1.0";

  /**
   * The leading space lets it be appended directly to a product label, e.g. OI_PROFILER_LABEL +
   * TRIAL_LABEL gives "Optimizeit Profiler 5.0 Trial".
   */
  public static final String TRIAL_LABEL          = " Trial";

  public static final String JBUILDERADDIN_LABEL  = "";

  public static final int PID_FACTOR = 100;

  public static final int SIGN_PROTOCOL = 6;

  /**
   * SKU codes 0 to 5 are positions in skuLabel, e.g. BEA_SKU 5 gives skuLabel[5] = "WebLogic
   * Edition"; keep the two in the same order.
   */
  public static final int    STD_SKU    =  0;
  public static final int    PRO_SKU    =  1;
  public static final int    ENT_SKU    =  2;
  public static final int    SE_SKU     =  3;
  public static final int    SYBASE_SKU =  4;
  public static final int    BEA_SKU    =  5;

  /**
   * No accessor checks the range here, so callers must pass a code from 0 to 5.
   */
  public static final String[]  skuLabel = {"Personal", "Professional", "Enterprise", "SE", "Sybase Edition", "WebLogic Edition" };

  /**
   * Platform codes 0 to 4 are positions in platformLabel; PLATFORM_ALL at 0 is also the fallback
   * used by getPlatformLabel.
   */
  public static final int PLATFORM_ALL      = 0;
  public static final int PLATFORM_WIN32    = 1;
  public static final int PLATFORM_SOLARIS  = 2;
  public static final int PLATFORM_LINUX    = 3;
  public static final int PLATFORM_MAC      = 4;

  public static final String[] platformLabel = {"Cross platform", "Win32", "Solaris", "Linux", "MAC"};

  /**
   * Return the label for the given platform id.
   * If not a valid platform id, return "Cross platform"
   */
  public static String getPlatformLabel(int platform) {
    // platformLabel has 5 entries, so the valid range is 0 to 4; e.g. 7 or -1 fails this test and
    // yields "Cross platform", while 4 yields "MAC".
    if (platform < 0 || platform >= platformLabel.length) {
      // Reassigning the parameter only changes the local copy; the caller's value is untouched.
      platform = 0;
    }
    return platformLabel[platform];
  }

  /**
   * Term type codes 0 to 7 are positions in termTypeLabel, e.g. TERM_TYPE_12_MONTHS 6 gives "12
   * Months".
   */
  public final static int TERM_TYPE_INFINITE         = 0;
  public final static int TERM_TYPE_EXACTDATE        = 1;
  public final static int TERM_TYPE_DAYSFROMINSTALL  = 2;
  public final static int TERM_TYPE_DAYSFROMREGISTER = 3;
  public final static int TERM_TYPE_THREE_MONTHS     = 4;
  public final static int TERM_TYPE_SIX_MONTHS       = 5;
  public final static int TERM_TYPE_12_MONTHS        = 6;
  public final static int TERM_TYPE_ENTERPRISE       = 7;

  /**
   * The trailing comma after the last element is legal Java and adds no element, so the array
   * keeps 8 entries, one for each term type code.
   */
  public final static String[] termTypeLabel = {
    "Unlimited",         /* TERM_TYPE_INFINITE         */
    "Exact Date",        /* TERM_TYPE_EXACTDATE        */
    "Days from Install", /* TERM_TYPE_DAYSFROMINSTALL  */
    "Days from registering", /*TERM_TYPE_DAYSFROMREGISTER */
    "3 Months",          /* TERM_TYPE_THREE_MONTHS     */
    "6 Months",          /* TERM_TYPE_SIX_MONTHS       */
    "12 Months",         /* TERM_TYPE_12_MONTHS        */
    "Enterprise License", /*TERM_TYPE_ENTERPRISE*/
  };

  /**
   * Both codes are positions in commercialLabel, which has two entries; no accessor checks the
   * range.
   */
  public final static int    COMMERCIAL    = 0;
  public final static int    NONCOMMERCIAL = 1;
  public final static String[] commercialLabel = {"No", "Yes"};

  /*
   * Files:
   * The Slip file.
   * The License file.
   * The Registration info file.
   */
  public final static String SLIP_DELIMITER = "-----";
  /**
   * The extension constants further down each carry their own leading dot, so they can be appended
   * to a base name without adding a separator.
   */
  public final static String ACTIVATION_SLIP= "reg";
  public final static String INFO           = "borland";
  public final static String INFO_DIR       = ".borland"; // It's a hidden
                                                          // dir on Unix
  public final static String CORRUPTED      = ".corrupted";
  public final static String INFO_EXT       = ".lic";
  public final static String SLIP_EXT       = ".slip";
  public final static String TXT_EXT        = ".txt";
  public final static String EML_EXT        = ".eml";


   /*
   * Alphabet to use when encoding binary data: 32 chars:
   * - no easily confused chars ( 0, 1, L, I, O )
   * - 1 extra char: '?'.
   */
  public final static String ALPHABET32 = "ABC2DE34FGHJKM5NPQRST6U7VWX8YZ?9";

  public final static String EmailId    = "emid";
  public final static String PhoneId    = "phid";

  public final static String LicenseHtml= "license.html";

  public final static String MobileSet  = "mobileset";
  public final static String WebServices= "webservices";

  /**
   * Single underscore separator.
   */
  public final static String LicDelimiter     = "_";

  public final static String DefaultEmail     = "reg@licensing.example";
  public final static String DefaultUrl       = "http://reg.licensing.example";
  public final static String RegProperties    = "reg.properties";
  /**
   * These are the standard Java system property keys passed to System.getProperty for the user's
   * home directory and login name.
   */
  public final static String USER_HOME        = "user.home";
  public final static String USER_NAME        = "user.name";

  /**
   * Each prompt ends in ": " so that a value can follow on the same line.
   */
  public final static String FirstName        = "First name: ";
  public final static String LastName         = "Last/Family name: ";
  public final static String Company          = "Company: ";
  public final static String UserId           = "Login name: ";
  public final static String Password         = "Password: ";
  public final static String Email            = "Email: ";
  public final static String JobTitle         = "Job title: ";
  public final static String Phone            = "Telephone: ";
  public final static String Fax              = "Fax: ";
  public final static String Address          = "Street address: ";
  public final static String City             = "City: ";
  public final static String State            = "State/Province: ";
  public final static String Region           = "Other region: ";
  public final static String PostalCode       = "Zip/Postal code: ";
  public final static String Country          = "Country: ";
  public final static String Locale           = "Locale: ";
  /**
   * Refers to the Star marker defined below.
   */
  public final static String Required         = "Required fields are marked with *";
  public final static String UseProxy         = "Uses proxy: ";
  public final static String ProxyHost        = "Host: ";
  public final static String ProxyPort        = "Port: ";
  public final static String NA               = "N/A";
  public final static String Yes              = "Yes";
  public final static String No               = "No";
  public final static String Star             = "*";
  public final static String Stars            = "**********";

  /**
   * Each title ends with a space so that following text can be appended directly.
   */
  public final static String titleEmail       = "Email ";
  public final static String titlePhone       = "Telephone ";
  public final static String titleFax         = "Fax ";
  public final static String titlePostal      = "Postal mail ";
  public final static String titleCommunityNews="BDN news ";

  public final static String ContactByEmail   = "YES! Sign me up for email notification ";
  public final static String ContactByPhone   = "YES! Sign me up for telephone notification  ";
  public final static String ContactByFax     = "YES! Sign me up for facsimile notification  ";
  public final static String ContactByPostal  = "YES! Send me information via postal mail  ";
  public final static String CommunityNews    = "YES! Sign me up for email notification of what's happening on the BDN site ";

  public final static String CORRUPTED_FILE   = "Corrupted license file";

  /**
   * License status codes; no label array exists for them.
   */
  public final static int    STATUS_VALID     = 0;
  public final static int    STATUS_MISSING   = 1;
  public final static int    STATUS_TEMPORARY = 2;

  /*
   * Vital license information
   */

  public final static String numNamed         = "nnmd";
  /**
   * Short key strings; none of them has a matching int code or label array in this class.
   */
  public final static String numFloating      = "nflt";
  public final static String gracePeriod      = "rmtm";
  public final static String borrowedTime     = "lftm";
  public final static String serverIp         = "sip";
  public final static String serverPort       = "sprt";
  public final static String heartBeat        = "hbeat";
  public final static String serverType       = "styp";
  public final static String licenseType      = "ltyp";
  public final static String licenseClass     = "lcss";
  public final static String connStatus       = "bcs";

  /**
   * LICTYPE_ANY (2) sits beside the floating (0) and named (1) codes; there is no label array for
   * these codes.
   */
  public final static int    LICTYPE_FLOATING = 0;
  public final static int    LICTYPE_NAMED    = 1;
  public final static int    LICTYPE_ANY      = 2;

  /**
   * These codes follow the same order as the names BELISE and FLEXLM below, but no array in this
   * class ties a code to its name.
   */
  public final static int    SERVER_BELISE    = 0;
  public final static int    SERVER_FLEXLM    = 1;

  /*
   * Server type name
   */
  public final static String BELISE = "Belise";
  public final static String FLEXLM = "FLEXlm";
}
