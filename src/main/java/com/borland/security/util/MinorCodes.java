/*
 * Integer error codes grouped into ranges, one *_BASE constant per area: general, SSL,
 * certificates, trust, PKCS, X.509, GSP, CSIv2, authentication and authorization, closed by
 * END_MC. In some groups the first code equals its base, for example INTERNAL_ERROR and GEN_BASE
 * are both 0x56422100. In others, such as SSL and PKCS, codes start one above the base. New codes
 * must stay inside their group's range so that range checks against the bases keep working.
 */
package com.borland.security.util;

public interface MinorCodes {

  /**
   * The third byte selects the area: 0x21 general, 0x22 SSL-related groups, 0x23 CSIv2, 0x24
   * authentication, 0x25 authorization.
   */
  public static final int GEN_BASE                     = 0x56422100;

  public static final int INTERNAL_ERROR               = 0x56422100;

  public static final int UNTRUSTED_ASSERTION          = 0x56422101;

  public static final int SSL_BASE                     = 0x56422200;

  public static final int ERROR_PARSING_CERTIFICATE    = 0x56422201;
  public static final int ERROR_PARSING_PRIVATE_KEY    = 0x56422202;
  public static final int KEY_PAIR_NO_MATCH            = 0x56422203;
  public static final int INCORRECT_PRIVATE_KEY_PASSWORD = 0x56422204;
  
  /**
   * Certificate codes sit at offset 0x20 within the SSL range and must stay below 0x56422240,
   * where the trust group begins.
   */
  public static final int SSL_CERT_BASE                = 0x56422220;

  public static final int UNKNOWN_CERTIFICATE          = 0x56422221;
  public static final int UNSUPPORTED_CERTIFICATE      = 0x56422222;
  public static final int BAD_CERTIFICATE              = 0x56422223;
  public static final int CERTIFICATE_REVOKED          = 0x56422224;
  public static final int CERTIFICATE_EXPIRED          = 0x56422225;
  public static final int BAD_RECORD_MAC               = 0x56422226;
  public static final int HANDSHAKE_FAILURE            = 0x56422227;

  /**
   * The only trust code equals this base.
   */
  public static final int SSL_TRUST_BASE               = 0x56422240;

  public static final int CERTIFICATE_PARSING_ERROR    = 0x56422240;

  public static final int PKCS_BASE                    = 0x56422250;

  public static final int P12_GENERAL_ERROR            = 0x56422251;
  public static final int P12_INVALID_DATA_FORMAT      = 0x56422252;
  public static final int P12_INVALID_PK_FORMAT        = 0x56422253;
  public static final int P12_INVALID_CERTS_FORMAT     = 0x56422254;
  public static final int P12_MISSING_DATA             = 0x56422255;
  public static final int P12_BAD_PASSWORD             = 0x56422256;

  public static final int X509_BASE                    = 0x56422260;

  public static final int X509_INVALID_HASH_ALGORITHM_TYPE = 0x56422261;
  public static final int X509_MESSAGE_DIGEST_ERROR        = 0x56422262;

  /**
   * SECURITY_CURRENT_UNAVAILABLE also falls in this group, directly after
   * SERVER_REQUIRES_SECURE_CONNECTIONS.
   */
  public static final int GSP_BASE                     = 0x56422270;

  public static final int SERVER_REQUIRES_SECURE_CONNECTIONS = 0x56422271;

  /**
   * Any errors that have to do with current
   */
  public static final int SECURITY_CURRENT_UNAVAILABLE = 0x56422272;

  public static final int CSIV2_BASE                   = 0x56422300;

  public static final int NO_IDENTITY                  = 0x56422300;
  public static final int BAD_SAS_DISC                 = 0x56422301;
  public static final int UP_IDENTITY_REQD             = 0x56422302;
  public static final int NO_CONTEXT                   = 0x56422303;
  public static final int CONFLICTING_EVIDENCE         = 0x56422304;
  public static final int ASSERTION_UNAUTHORIZED       = 0x56422305;

  public static final int AUTHN_BASE                   = 0x56422400;

  public static final int LOGIN_FAILED                 = 0x56422400;

  public static final int AUTHZ_BASE                   = 0x56422500;
  
  public static final int FAILED_AUTHORIZATION         = 0x56422500;
  public static final int INVALID_ROLE                 = 0x56422501;
  public static final int EMPTY_ALIAS_FOR_ROLE         = 0x56422502;
  public static final int ACCESSED_BY_UNKNOWN_USER     = 0x56422503;
  public static final int ACCESSED_BY_UNAUTHENTICATED_USER = 0x56422504;

  /**
   * This is the highest value in the interface; every other constant lies between GEN_BASE and
   * END_MC.
   */
  public static final int END_MC                       = 0x56422599;
}
