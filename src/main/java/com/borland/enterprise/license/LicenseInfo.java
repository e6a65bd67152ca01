package com.borland.enterprise.license;

import java.util.HashMap;

/**
* License information returned.
* @see LicenseManager#getLicenseInfo(int)
    * @see com.borland.enterprise.license.LicenseManager#registerListener(int, LicenseListener, Object)
 *
 */
public class LicenseInfo {

    /**
    * Hashmap listing features and licensed values.
    */
    public HashMap licenseDetails = new HashMap();

    /**
    * SKU description of license.
    */
    public String[] skuDescription;

    /**
    * Product description of license.
    */
    public String productDescription;

    /**
    * Days left on license
    */
    public Integer daysLeft = null;

    /**
    * Used to get information type of a LicenseEvent object
    *
    * @param licenseEvent LicenseEvent object to retrieve information type.
    */
    public static int getInfoType(LicenseEvent licenseEvent) {
        return licenseEvent.type;
    }

    /**
    * Used to get information type of a LicenseException object
    *
    * @param licenseException LicenseException object to retrieve information type.
    */
    public static int getInfoType(LicenseException licenseException) {
        return licenseException.type;
    }

    /***
     * The InfoType constants
     */
    public final static int INFO_TYPE_EVENT_OK = 0;
    public final static int INFO_TYPE_INIT_FAILURE = 1;
    public final static int INFO_TYPE_FEATURE_NOT_DEFINED = 2;
    public final static int INFO_TYPE_SKU_NOT_DEFINED = 3;
    public final static int INFO_TYPE_FEATURE_NOT_LICENSED = 4;
    public final static int INFO_TYPE_LICENSE_VIOLATION_CPU = 5;
    public final static int INFO_TYPE_MISSING_LICENSE = 6;
    public final static int INFO_TYPE_LICENSE_VIOLATION_TRIAL = 7;
    public final static int INFO_TYPE_INTERNAL_ERR = 8;
    public final static int INFO_TYPE_CORRUPTED_LICENSE = 9;
    public final static int INFO_TYPE_FILE_LICENSE_NONACTIVATE = 10;
    public final static int INFO_TYPE_SKU_NONCOMPATIBLE_LICENSE = 11;
    public final static int INFO_TYPE_INFOTYPE_NONCOMPATIBLE_LICENSE = 12;
    public final static int INFO_TYPE_WRONG_FEATURE_TYPE_BOOLEAN = 13;
    public final static int INFO_TYPE_WRONG_FEATURE_TYPE_INT = 14;
    public final static int INFO_TYPE_WRONG_FEATURE_TYPE = 15;
    public final static int INFO_TYPE_SERVER_FAILURE = 16;
    public final static int INFO_TYPE_EVENT_WARNING_SERVER_DROPPED = 17;
    public final static int INFO_TYPE_EVENT_WARNING_TERMED = 18;
    public final static int INFO_TYPE_EVENT_ERROR_UNKNOWN_ERROR = 19;
    public final static int INFO_TYPE_SYSPROP_MISSING = 20;
    public final static int INFO_TYPE_EXCEED_DEVELOMENT_TERM = 21; 
    public final static int INFO_TYPE_TERM_EXPIRED = 22; 
    public final static int INFO_TYPE_LICENSE_INI_CORRUPTED = 23; 
    public final static int INFO_TYPE_SANCT_INIT = 24;
    public final static int INFO_TYPE_SANCT_RUNTIME_INTERNAL = 25;
    public final static int INFO_TYPE_SANCT_RUNTIME_LIC = 26; 
    public final static int INFO_TYPE_SANCT_RUNTIME_EVENT_1 = 27;
    public final static int INFO_TYPE_LM_INTERNAL = 28; 
    public final static int INFO_TYPE_SANCT_REG_ERR = 29;
    public final static int INFO_TYPE_SANCT_ACTIVATION_ERR = 30; 
}
