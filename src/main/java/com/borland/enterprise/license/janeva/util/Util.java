package com.borland.enterprise.license.janeva.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ResourceBundle;
import java.util.Vector;

public class Util{
  static ResourceBundle resource = null;

  /**
   * Tests by reflection whether System.AppDomain can be loaded,
   * i.e. whether we are running on the Microsoft .NET VM.
   */
  static public boolean isRunningMSVM(){
    try{
      Class cl = Class.forName( "System.AppDomain" );
      if(cl != null && cl.getName() != null)
        return true;
      else return false;
    }
    catch(Exception ex){
      return false;
    }
  }

  /**
   * Creates the Platform util: the .NET one when running on MSVM,
   * otherwise the Java one (which returns nulls).
   */
  static public AllPlatformUtil getPlatformUtil() {
    AllPlatformUtil pu = null;
    if(isRunningMSVM()){
      try{
        Class c = Class.forName("com.borland.enterprise.license.janeva.util.msnet.PlatformUtil");
        pu = (AllPlatformUtil) c.newInstance();
      }
      catch(Exception x){
      }
    }
    /** Fall back to the Java implementation */
    if(pu == null){
      try{
        Class c = Class.forName("com.borland.enterprise.license.janeva.util.java.PlatformUtil");
        pu = (AllPlatformUtil) c.newInstance();
      }
      catch(Exception x){
        throw new RuntimeException("Internal error");
      }
    }
    return pu;
  }
  
  /**
   * Extract the slips from an inputstream and return it in a Vector
   *
   * @param in the Inputstream to read lines from.
   * @return a number of Strings holding OneLine slips
   **/

  public static Vector extractSlips(InputStream in) throws IOException {
    BufferedReader reader = null;
    Vector slipStrings = null;

    reader = new BufferedReader(new InputStreamReader(in));

    slipStrings = new Vector();
    StringBuffer sb = new StringBuffer();
    String line = null;
    boolean isSlip      = false;
    boolean isDelimiter = false;

    while ((line = reader.readLine()) != null) {
      isDelimiter = false;

      // Start or end of a slip in the list of slips
      if (line.endsWith("----")) {
        isDelimiter = true;
        isSlip = !isSlip;
      }

      // Concatenate slip line in the list
      if (isSlip && !isDelimiter) {
        sb.append(line);
      } else if (isDelimiter && !isSlip) {
        slipStrings.addElement(sb.toString());
        sb = new StringBuffer();
      }
    }
    return slipStrings;
  }

  public static String getMessage(String mesgName, String dftMsg) {
    String ret = dftMsg;

    if (resource == null) {
      try {
        resource = ResourceBundle.getBundle("com.borland.enterprise.license.janeva.LicenseManagerRes");
      } catch (Exception ex) {
      }
    }

    try {
      ret = resource.getString(mesgName);
      if (ret == null) {  // ret == null never happens
        ret = dftMsg;
      }
    } catch (Exception ex) {
    }
    return ret;
  }

}
