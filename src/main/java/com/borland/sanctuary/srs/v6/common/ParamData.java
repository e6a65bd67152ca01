/*
 * Defines the string keys used to read fields from an envelope map and license attributes, plus
 * the integer codes stored under some of them. In this package, LicenseVerifier reads
 * ENVELOPE_SIGN, ENVELOPE_SIGN2 and ENVELOPE_PROTOCOL, compares the protocol with the three
 * protocol numbers, and writes BLANK_SIGN as a placeholder. The other groups, such as term,
 * platform, duplicate, server, license, pool, fqdn and deployment types, are plain enumerations
 * kept as int constants, each beside the keys whose values they encode.
 */
package com.borland.sanctuary.srs.v6.common;

public class ParamData
{
   public final static String ENVELOPE_LICENSEDPERSON = "licensed.person";
   public final static String ENVELOPE_LICENSEDCOMPANY = "licensed.company";
   public final static String ENVELOPE_LICENSEDSERIAL = "licensed.serialno";
   public final static String ENVELOPE_SESSIONLOCK = "nodelock.session";
   public final static String ENVELOPE_NODELOCK = "nodelock.node";
   public final static String ENVELOPE_SILENTIMPORT = "import.silent";
   public final static String ENVELOPE_IMPORTABLE = "import.allowed";
   public final static String ENVELOPE_EXPORTABLE = "export.allowed";
   public final static String ENVELOPE_MAXINSTALLS = "constraint.maxinstalls";
   public final static String ENVELOPE_MAXUSERS = "constraint.users";

   public final static String ENVELOPE_OWNERFIRSTNAME = "e.first";
   public final static String ENVELOPE_OWNERLASTNAME = "e.last";
   public final static String ENVELOPE_LOGIN = "e.login";
   /**
    * First signature. verifyEnvelope uses it only when no usable sign2 exists, and resets it to
    * BLANK_SIGN before the legacy stream is serialized.
    */
   public final static String ENVELOPE_SIGN = "e.sign";
   /**
    * Second signature. When present and not equal to BLANK_SIGN it takes priority and forces the
    * RSA check; it is reset to BLANK_SIGN before serializing.
    */
   public final static String ENVELOPE_SIGN2 = "e.sign2";
   /**
    * Its value is parsed as an integer and compared with SIGN2_EXCLUSIVE_PROTOCOL, SIGN_PROTOCOL
    * and RSA_SIGN_PROTOCOL.
    */
   public final static String ENVELOPE_PROTOCOL = "e.pt";
   public final static String ENVELOPE_PACKAGETITLE = "e.pkg";
   public final static String ENVELOPE_OEMTYPE = "oem.type";
   public final static String ENVELOPE_OEMPATH = "oem.path";
   public final static String ENVELOPE_OEMPRODUCT = "oem.product";
   public final static String ENVELOPE_OEMVENDOR = "oem.vendor";
   // Envelope Keys for encoding/decoding
   public final static String ENVELOPE_PORT = "e.port";

   public final static String ENVELOPE_BASE_VERSION = "e.base";
   public final static String ENVELOPE_BELISE_LOCK = "nodelock.physical";
   public final static String ENVELOPE_REPORT_ACCESS = "srep.access";
   /**
    * With this protocol value, an envelope that lacks a usable sign2 fails verification with
    * VerificationException.
    */
   public final static int SIGN2_EXCLUSIVE_PROTOCOL = 1;
   /**
    * Lowest protocol accepted on the first-signature path. Values from 6 upward other than 8 are
    * checked with DSA there, and values below it throw.
    */
   public final static int SIGN_PROTOCOL = 6;
   /**
    * Selects the RSA check on the first-signature path, and is also set whenever sign2 is used.
    */
   public final static int RSA_SIGN_PROTOCOL = 8;
   /**
    * Placeholder written into the signature fields before reserializing. A sign2 equal to it
    * counts as absent; hasSignature treats it as absent only because it is one character long.
    */
   public final static String BLANK_SIGN = "0";

   // attribute keys
   public static final String ATTR_TERMTYPE = "termtype";
   public static final String ATTR_EXP_DATE = "xpdate";
   public static final String ATTR_EXP_DAYS = "xpdays";
   public static final String ATTR_NONCOMMERCIAL = "noncommercial";
   public static final String ATTR_LABELPOSTFIX = "_label";
   public static final String ATTR_SERIALNO = "serialno";
   public static final String ATTR_KEY = "key";
   public static final String ATTR_TEMPORARY = "templicense";
   public static final String ATTR_TRIAL = "trial";
   public static final String ATTR_NAGGY = "naggy";
   public static final String ATTR_EXPORTABLE = "exportable";
   public static final String ATTR_UPGRADE = "upgrade";
   public static final String ATTR_INTERNALUSE = "internaluse";
   public static final String ATTR_ISBETA = "beta";
   public static final String ATTR_EXPIRED = "xprd";
   public static final String ATTR_ENABLED = "nbld";
   public static final String ATTR_TRANSIENT = "tnst";
   public static final String ATTR_DATE_CREATED = "crd";
   public static final String ATTR_PRODUCTID = "productid";
   public static final String ATTR_PRODUCTSKU = "productsku";
   public static final String ATTR_PLATFORM = "platform";
   public static final String ATTR_HOSTBITS = "hostbits";
   public static final String ATTR_TITLE = "title";
   public static final String ATTR_PRODUCT = "product";
   public static final String ATTR_VERSION = "version";
   public static final String ATTR_SKU = "sku";
   public static final String ATTR_ALT_PRODUCT_LABEL = "altlabel";
   public static final String ATTR_ALT_SKU_LABEL = "altskulabel";

   public static final String Yes = "Yes";
   public static final String No = "No";

// term types
   public static final int TERM_TYPE_INFINITE = 0;
   public static final int TERM_TYPE_EXACTDATE = 1;
   public static final int TERM_TYPE_DAYSFROMINSTALL = 2;
   public static final int TERM_TYPE_DAYSFROMREGISTER = 3;
   public static final int TERM_TYPE_THREE_MONTHS = 4;
   public static final int TERM_TYPE_SIX_MONTHS = 5;
   public static final int TERM_TYPE_12_MONTHS = 6;
   public static final int TERM_TYPE_ENTERPRISE = 7;
   // noncommercial types
   public static final int NONCOMM_NO = 0;
   public static final int NONCOMM_YES = 1;
   // platform types
   public static final int PLATFORM_ALL = 0;
   public static final int PLATFORM_WIN32 = 1;
   public static final int PLATFORM_SOLARIS = 2;
   public static final int PLATFORM_LINUX = 3;
   public static final int PLATFORM_MAC = 4;
   public static final int PLATFORM_HPUX = 5;
   public static final int PLATFORM_AIX = 6;

   // envelope keys -- server info
   public static final String gracePeriod = "rmtm";
   public static final String serverIp = "sip";
   public static final String serverPort = "sprt";
   public static final String backupIp = "bsip";
   public static final String backupPort = "bsprt";
   public static final String heartBeat = "hbeat";
   public static final String serverType = "styp";
   public static final String licenseType = "ltyp";
   public static final String poolVersion = "pver";
   public static final String borrowStoreName = "bsn";
   public static final String deploymentType = "dploy";

   // envelope keys -- extended
   public static final String rx1 = "rx1";
   public static final String rx2 = "rx2";
   public static final String rx3 = "rx3";
   public static final String rx4 = "rx4";
   public static final String rx5 = "rx5";
   public static final char RESERVED_DELIMITER = ':';

   // rx delim types
   public static final String numNamed = "nnmd";
   public static final String numFloating = "nflt";
   public static final String dupNamed = "dupnmd";
   public static final String dupFloating = "dupflt";
   public static final String entryGracePeriod = "lftm";
   public static final String maxDays = "maxd";
   public static final String cert = "crtd";
   public static final String combine = "cmbn";
   public static final String fqdn = "fqdn";

   // dup type
   public static final int DUP_NONE = 0x08000000;
   public static final int DUP_SITE = 0x00000000;
   public static final int DUP_USER = 0x00000001;
   public static final int DUP_HOST = 0x00000002;
   public static final int DUP_UH = 0x00000003;

   // server type
   public static final int SERVER_NONE = -1;
   public static final int SERVER_BELISE = 0;
   public static final int SERVER_FLEXLM = 1;
   // license type
   public static final int LICTYPE_NONE = -1;
   public static final int LICTYPE_FLOATING = 0;
   public static final int LICTYPE_NAMED = 1;
   public static final int LICTYPE_ANY = 2;
   // pool version
   public static final int POOL_NONE = 0;
   public static final int POOL_1 = 1;
   public static final int POOL_2 = 2;

   // fqdn types
   public static final int FQDN_IGNORE = -1;
   public static final int FQDN_OFF = 0;
   public static final int FQDN_ON = 1;
   // deployment types
   public static final int DTYPE_NONE = 0;
   public static final int DTYPE_V1 = 1;
}
