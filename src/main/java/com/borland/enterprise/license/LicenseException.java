package com.borland.enterprise.license;

import com.borland.enterprise.license.util.Util;

/**
 * LicenseException is the license specific exception indicating any error that
 * occurs in the license module.
 *
 */
public class LicenseException extends Exception
{

   public static String INTERNAL_PROD_NOT_SUPPORT = Util.getMessage("GEN_EXP_PROD_NOT_SUPPORT", "???");
   public static String INTERNAL_LOAD_PRODUCT= Util.getMessage("GEN_EXP_LOAD_PRODUCT", "???");
   public static String INTERNAL_LOAD_PRODUCT1= Util.getMessage("GEN_EXP_LOAD_PRODUCT1", "???");
   public static String TRIAL_ENDS= Util.getMessage("EXP_TRIAL_ENDS", "???");
   public static String GRACE_ENDS= Util.getMessage("EXP_GRACE_ENDS", "???");
   public static String SERVICE_INTERRUPTION = Util.getMessage("EXP_SERVICE_INTERRUPTION", "???");
   public static String LICENSE_NOT_VALID=Util.getMessage("LICENSE_NOT_VALID", "???");
   public static final String INIT_FAILURE = Util.getMessage("BES_EXP_INIT_FAILURE");
   public static final String FEATURE_NOT_DEFINED  =  Util.getMessage("BES_EXP_FEATURE_NOT_DEFINED");
   public static final String SKU_NOT_DEFINED  =  Util.getMessage("BES_EXP_SKU_NOT_DEFINED");
   public static final String FEATURE_NOT_LICENSED  =  Util.getMessage("BES_EXP_FEATURE_NOT_LICENSED");
   public static final String LICENSE_VIOLATION_CPU  =  Util.getMessage("BES_EXP_LICENSE_VIOLATION_CPU");
   public static final String MISSING_LICENSE  =  Util.getMessage("BES_EXP_MISSING_LICENSE");
   public static final String LICENSE_VIOLATION_TRIAL =  Util.getMessage("BES_EXP_LICENSE_VIOLATION_TRIAL");
   public static final String INTERNAL_ERR  =  Util.getMessage("BES_EXP_INTERNAL_ERR");
   public static final String CORRUPTED_LICENSE  =  Util.getMessage("BES_EXP_CORRUPTED_LICENSE");
   public static final String FILE_LICENSE_NONACTIVATE  =  Util.getMessage("BES_EXP_FILE_LICENSE_NONACTIVATE");
   public static final String SKU_NONCOMPATIBLE_LICENSE  =  Util.getMessage("BES_EXP_SKU_NONCOMPATIBLE_LICENSE");
   public static final String INFOTYPE_NONCOMPATIBLE_LICENSE  =  Util.getMessage("BES_EXP_INFOTYPE_NONCOMPATIBLE_LICENSE");
   public static final String WRONG_FEATURE_TYPE_BOOLEAN = Util.getMessage("BES_EXP_WRONG_FEATURE_TYPE_BOOLEAN", "Internal error: Feature type is not boolean");
   public static final String WRONG_FEATURE_TYPE_INT = Util.getMessage("BES_EXP_WRONG_FEATURE_TYPE_INT", "Internal error: Feature type is not int");
   public static final String WRONG_FEATURE_TYPE = Util.getMessage("BES_EXP_WRONG_FEATURE_TYPE", "Internal error: Feature data is corrupted");
   public static final String SERVER_FAILURE = Util.getMessage("BES_EXP_SERVER_FAILURE", "Failed to contact license server and exceed limited of time period.");
   public static final String EVENT_WARNING_SERVER_DROPPED = Util.getMessage("BES_EVENT_WARNING_SERVER_DROPPED", "Failed to contact license server.");
   public static final String EVENT_WARNING_TERMED = Util.getMessage("BES_EVENT_WARNING_TERMED", "License is trial or termed.");
   public static final String EVENT_ERROR_UNKNOWN_ERROR = Util.getMessage("BES_EVENT_ERROR_UNKNOWN_ERROR", "Unknown error code: ");
   public static final String SYSPROP_MISSING =  Util.getMessage("BES_EXP_SYSPROP_MISSING");
   public static final String EXCEED_DEVELOMENT_TERM =  Util.getMessage("BES_EVENT_ERROR_EXCEED_DEVELOMENT_TERM");
   public static final String TERM_EXPIRED =  Util.getMessage("BES_EXP_TERM_EXPIRED");
   public static final String LICENSE_INI_CORRUPTED =  Util.getMessage("BES_EXP_LICENSE_INI_CORRUPTED");
   public static final String SANCT_INIT = Util.getMessage("BES_EXP_SANCT_INIT");
   public static final String SANCT_RUNTIME_INTERNAL = Util.getMessage("BES_EXP_SANCT_RUNTIME_INTERNAL");
   public static final String SANCT_RUNTIME_LIC = Util.getMessage("BES_EXP_SANCT_RUNTIME_LIC");
   public static final String SANCT_RUNTIME_EVENT_1 = Util.getMessage("BES_EVENT_SANCT_RUNTIME_EVENT_1");
   public static final String SANCT_RUNTIME_EVENT_2 = Util.getMessage("BES_EVENT_SANCT_RUNTIME_EVENT_2");
   public static final String SANCT_REG_ERR = Util.getMessage("BES_EXP_SANCT_REG_ERR");
   public static final String SANCT_ACTIVATION_ERR = Util.getMessage("BES_EXP_SANCT_ACTIVATION_ERR");
   public static final String TOOL_EXP_MISSING_LIC = Util.getMessage("TOOL_EXP_LIC_NOFOUND");
   public static final String TOOL_EXP_RUNTIME = Util.getMessage("TOOL_EXP_RUNTIME");
   public static final String TOOL_EXP_INVALID_SRC_DIR = Util.getMessage("TOOL_EXP_INVALID_SRC_DIR");
   public static final String TOOL_EXP_INVALID_DEST_DIR = Util.getMessage("TOOL_EXP_INVALID_DEST_DIR");

   private String message;
   protected int type;

   /**
    * Constructor to create a license exception with specific message and type
    *
    * @param type Type of the exception raise
    * @param s Message about the exception error
    */
   public LicenseException(int type, String s)
   {
      super(s);
      message = s;
      this.type = type;
   }

   public LicenseException(int type, Throwable t)
   {
      super(t.getMessage());
      message = t.getMessage();
      this.type = type;
   }

   public int getInfoType()
   {
      return type;
   }

   public String toString()
   {
      return message;
   }

}
