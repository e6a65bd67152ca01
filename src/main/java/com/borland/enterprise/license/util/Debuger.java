/*
 * Debug logging is on when the licenseDebug system property is set at class load. Its value names
 * a file that messages are appended to, or the console when it equals 'console' in any case.
 */
package com.borland.enterprise.license.util;

import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * A simple class to aid in debugging, logging either to the console or to a file.
 */

public class Debuger
{
    protected static boolean DEBUG = false;
    protected static String DEBUG_LOG = "lm.log";
    protected static final String BES_LIC_DEBUG =
         "borland.enterprise.licenseDebug";
  static
  {
    DEBUG = System.getProperty (BES_LIC_DEBUG) != null;
    if (DEBUG)
      DEBUG_LOG = System.getProperty(BES_LIC_DEBUG);
  }

    /**
     * The file is opened and closed on each call; any failure to write is silently dropped.
     */
    public static void log(String msg)
    {
      if (DEBUG)
      {
        try
        {
           PrintStream out;
           if (DEBUG_LOG.equalsIgnoreCase("console"))
             out  = System.out;
           else
             out = new PrintStream (new FileOutputStream(DEBUG_LOG, true));
           out.println ("BES LicenseHandler Debug : " + msg);
           if (!DEBUG_LOG.equalsIgnoreCase("console"))
           out.close();
        }
        catch (Exception e){}
      }
    }

}
