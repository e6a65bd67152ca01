/*
 * Holds the process-wide license directory path in static fields, and checks on assignment that
 * the path names an existing directory. getInstance lazily creates a shared instance, but all
 * state lives in static fields.
 */
package com.borland.sanctuary.util;

import com.borland.sanctuary.lm.mgr.SlipException;

import java.io.File;

public class LicenseDirectory
{
    public static LicenseDirectory getInstance()
    {
        if (instance == null)
        {
            instance = new LicenseDirectory();
        }

        return instance;
    }

    public static void setLicenseDir(String path) throws SlipException
    {
        licenseDir = normalizeDir(path);
    }

    public static String getLicenseDir()
    {
        return licenseDir;
    }

    public static String[] getLicenseFiles()
    {
        return licenseFiles;
    }

    private static String normalizeDir(String path) throws SlipException
    {
        String slash = File.separator;
        String dir = "";
        // Stays null when path is null, which the next check handles before any method is called
        // on it.
        File licenseDirectory = (path == null) ? null : new File(path);

        // A path that exists but is not a directory also gets the "cannot be null" exception.
        if (path == null || licenseDirectory.isDirectory() == false)
        {
            throw new SlipException("License Directory Cannot Be Null");
        }
        else
        {
            // Removes one trailing separator, so "/opt/lic/" becomes "/opt/lic".
            if (path.endsWith(slash)) // remove trailing separator
            {
                dir = path.substring(0, path.lastIndexOf(slash));
            }
            else
            {
                dir = path;
            }
        }
        return dir;
    }

    static LicenseDirectory instance = null;
    static String licenseDir = null;
    /**
     * Starts as an empty array, so callers of getLicenseFiles get no entries rather than null.
     */
    static String[] licenseFiles =
                    new String[0];
}
