/*
 * Gathers host details when constructed: operating system name and version parts from system
 * properties, plus language, region and encoding. Edition and version are set to fixed values. The
 * product fields stay empty unless a caller sets them.
 */
package com.borland.sanctuary.srs.v6.common;

/**
 * Information about the host system and the IDE.
 */
public class SystemInfo{
   public boolean trial = false;
   public String osName = "";
   public String fullOsName = "";
   public String osMajorVersion = "";
   public String osMinorVersion = "";
   public String osBuild = "";
   public String language = "";
   public String region = "";
   public String encoding = "";
   public String edition = "";
   public String version = "";
   public String productName = "";
   public String productLabel = "";

   public static final String EDITION_JBUILDER = "JBuilder";
   public static final String EDITION_DELPHI = "Delphi";
   public static final String EDITION_KYLIX = "Kylix";

   public static final String EDITION_PERSONAL = "Personal";
   public static final String EDITION_PROFESSIONAL = "Professional";
   public static final String EDITION_FOUNDATION = "Foundation";
   public static final String EDITION_ENTERPRISE = "Enterprise";
   public static final String EDITION_STANDARD = "Standard";

   public SystemInfo(){
      edition = EDITION_JBUILDER;
      version = "7.0";

      //Obtain detailed OS information
      osName = System.getProperty("os.name");
      fullOsName = osName;
      String tmp;
      tmp = System.getProperty("os.version");
      // Splits at the first '.', so "5.1.2600" gives major "5" and minor "1.2600". A version with
      // no '.' makes substring throw in the constructor.
      osMajorVersion = tmp.substring(0, tmp.indexOf('.'));
      osMinorVersion = tmp.substring(tmp.indexOf('.') + 1, tmp.length());
      osBuild = "";

      //Locale info
      language = System.getProperty("user.language");
      region = System.getProperty("user.region");
      encoding = System.getProperty("file.encoding");
   }
}
