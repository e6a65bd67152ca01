package candle.kjr;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Build information
 */
public class BuildInfo
{

   private static final String W = "ant/templates/BuildInfo.java, java_common, tms621, d9200a";

   private static String
      CMVC_RLS = "",
      FIX_PACK = "";

   /**
    * Get the CMVC release
    */
   static {
      StringTokenizer st = new StringTokenizer(W, ",");
      try {
         st.nextToken();
         st.nextToken();
         CMVC_RLS = st.nextToken().trim();
      } catch (NoSuchElementException nsee) {
         /* Ignored */
      } finally {
         String s = "fp";
         int i = CMVC_RLS.indexOf(s);
         if ( i != -1 )
            FIX_PACK = CMVC_RLS.substring(i+s.length()).trim();
      }
   }

   private static final String
      BUILD_ID,
      BUILD_ID_FULL,
      BUILD_YR,
      BUILD_JULIAN,
      BUILD_PFX,
      BUILD_SFX;

   static {
      String s = "d9240a";
      if ( s.length() == 7 ) {
         final StringBuffer sb = new StringBuffer(7);
         sb.append(s.charAt(0)).append(s.substring(2));
         s = sb.toString();
      }
      BUILD_ID_FULL = s;
      BUILD_PFX = String.valueOf(BUILD_ID_FULL.charAt(0));
      BUILD_YR = String.valueOf(BUILD_ID_FULL.charAt(1));
      BUILD_SFX = String.valueOf(BUILD_ID_FULL.charAt(5));
      BUILD_ID = BUILD_ID_FULL.substring(1);
      BUILD_JULIAN = BUILD_ID_FULL.substring(2, 5);
   }

   private static final String COPYRIGHT =
     "Licensed Materials-Property of Example Corp\n"  +
     "5724-C04\n" +
     "Copyright Example Corp 1998,2008 All Rights Reserved\n" +
     "US Govt Users Restricted Rights-Use,duplication or\n" +
     "disclosure restricted by GSA ADP Schedule Contract w/Example Corp";

   /**
    * Main method
    * <p> If passed "fixpack", returns Fix Pack value
    * <p> If passed "rls", returns CMVC Release value
    * <p> If passed "properties", displays Fix Pack, CMVC Release, and
    * Build ID as key/value pairs
    * @param args The command-line arguments
    */
   public static final void main(String[] args)
   {
      if ( args.length == 0 ) {
         System.out.println(new StringBuffer()
           .append('\n').append("Product:\t").append(getProduct())
           .append(' ').append(getV()).append('.').append(getR()).append('.').append(getM()).append('.').append(getPatch())
           .append('\n').append("Fix Pack:\t").append(getFixPack())
           .append('\n').append("CMVC Release:\t").append(getBuildRelease())
           .append('\n').append("Build Date:\t").append(getBuildDate())
           .append('\n').append("Build ID:\t").append(getBuildID())
           .append('\n').append("Build JDK:\t").append(getBuildJDK())
           .append('\n').append("Code Location:\t").append((buildInfoClass == null ? (buildInfoClass = classForName("candle.kjr.BuildInfo")) : buildInfoClass).getProtectionDomain().getCodeSource().getLocation().toString())
           .append("\n\n").append(getCopyright())
           .toString());
      } else {
         String s = args[0];
         if ( s.equals("fixpack") )
            System.out.println(getFixPack());
         else if ( s.equals("rls") )
            System.out.println(getBuildRelease());
         else if ( s.equals("properties") ) {
            String fp = getFixPack();
            System.out.println(new StringBuffer().append("buildinfo.fixpack      =").append(fp).toString());
            System.out.println(new StringBuffer().append("buildinfo.fixpack.text =").append(fp.length() == 0 ? "" : "Fix Pack ".concat(fp)).toString());
            System.out.println(new StringBuffer().append("buildinfo.cmvc.rls     =").append(getBuildRelease()).toString());
            System.out.println(new StringBuffer().append("buildinfo.id           =").append(getBuildID()).toString());
            System.out.println(new StringBuffer().append("buildinfo.id.full      =").append(getFullBuildID()).toString());
            System.out.println(new StringBuffer().append("buildinfo.id.pfx       =").append(getBuildPrefix()).toString());
            System.out.println(new StringBuffer().append("buildinfo.id.year      =").append(getBuildYear()).toString());
            System.out.println(new StringBuffer().append("buildinfo.id.julian    =").append(getBuildJulian()).toString());
            System.out.println(new StringBuffer().append("buildinfo.id.sfx       =").append(getBuildSuffix()).toString());
         }
      }
   }

   public static final String getProduct() { return "Tivoli Enterprise Portal"; }
   public static final int getV() { return 6; }
   public static final int getR() { return 2; }
   public static final int getM() { return 1; }
   public static final int getPatch() { return 0; }
   public static final String getFixPack() { return FIX_PACK; }

   public static final String getBuildDate()
   { return "08/28/2009 15:31"; }

   public static final String getBuildID() { return BUILD_ID; }
   public static final String getFullBuildID() { return BUILD_ID_FULL; }
   public static final String getBuildPrefix() { return BUILD_PFX; }
   public static final String getBuildSuffix() { return BUILD_SFX; }
   public static final String getBuildYear() { return BUILD_YR; }
   public static final String getBuildJulian() { return BUILD_JULIAN; }
   public static final String getBuildJDK()
   { return "1.5"; }
   public static final String getBuildRelease()
   { return CMVC_RLS; }
   public static final String getCopyright()
   { return COPYRIGHT; }

   /** Class lookup cache */
   static Class buildInfoClass;

   /** Class lookup service */
   static Class classForName(String className)
   {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException cnfe) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
      }
   }

}
