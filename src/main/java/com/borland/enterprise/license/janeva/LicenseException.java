/*
 * Defines the exception thrown by the license checks and the message texts for each failure case,
 * each one fetched through Util.getMessage by key when the class is first initialized.
 */
package com.borland.enterprise.license.janeva;

import com.borland.enterprise.license.janeva.util.Util;

public class LicenseException extends com.borland.enterprise.license.LicenseException
{
    public static String MISSING_LICENSE_FILE = Util.getMessage("JANEVA_EXP_MISSING_LICENSE_FILE", "???");
    public static String FEATURE_NOT_DEFINED = Util.getMessage("JANEVA_EXP_FEATURE_NOT_DEFINED", "???");
    public static String SKU_NOT_DEFINED = Util.getMessage("JANEVA_EXP_SKU_NOT_DEFINED", "???");
    /**
     * The license handler uses this text as a MessageFormat pattern, formatted with one argument:
     * the description of the feature that was refused.
     */
    public static String FEATURE_NOT_LICENSED = Util.getMessage("JANEVA_EXP_FEATURE_NOT_LICENSED", "???");
    public static String LICENSE_VIOLATION_CPU = Util.getMessage("JANEVA_EXP_LICENSE_VIOLATION_CPU", "???");
    public static String LICENSE_VIOLATION_ASP = Util.getMessage("JANEVA_EXP_LICENSE_VIOLATION_ASP", "???");
    public static String LICENSE_VIOLATION_TRIAL = Util.getMessage("JANEVA_EXP_LICENSE_VIOLATION_TRIAL", "???");
    /**
     * The license handler also uses this text as a MessageFormat pattern, with the unexpected
     * permission bits as its argument.
     */
    public static String INTERNAL_ERR = Util.getMessage("JANEVA_EXP_INTERNAL_ERR", "???");
    public static String CORRUPTED_LICENSE = Util.getMessage("JANEVA_EXP_CORRUPTED_LICENSE", "???");
    /**
     * Every instance passes the fixed code -1 to the superclass, so callers can tell the cases
     * apart only by the description.
     */
    public LicenseException(String description)
    {
        super(-1,description);
    }
}
