package com.borland.enterprise.license;

import com.borland.enterprise.license.bes.LicenseHandlerImpl;
import com.borland.enterprise.license.tools.ILMToolLauncher;
import com.borland.sanctuary.c4.SanctLicenseManager;

import java.io.File;

/**
 * LMAdm is the starting point for the License Manager tool.  It obtains
 * the license manager and launches the GUI or console tool.
 */
public class LMAdm
{
   public static final String BES_LIC_DIR = "borland.enterprise.licenseDir";
   public static final String BES_LIC_DOC_DIR = "borland.enterprise.licenseDocDir";
   public static final String BES_LIC_DEFAULT_DIR = "borland.enterprise.licenseDefaultDir";
   public static final String BES_LIC_DEBUG = "borland.enterprise.licenseDebug";
   public static final String VBE_LIC_DIR = "vbroker.orb.admDir";
   private static String SANCTUARY_LIB = "sanctuary.jar";

   int productId = LicenseConstants.PROD_ID_BES;

   SanctLicenseManager slipManager;

   File infoDir;
   File defaultDir;
   File rootDir;

   public LMAdm() throws LicenseException
   {
      lmInit();
   }

   private void lmInit() throws LicenseException
   {
      slipManager = LicenseHandlerImpl.getSlipManager();
   }

   /**
    * Prints out usage info and exit
    */
   private static void usage()
   {
      System.out.println(
         "lmadm [-i console|gui] [-r info|reg]"
         );
      System.exit(0);
   }

   public static void main (String[] argv)
   {
      boolean bInteractive = true;
      boolean bRegMode = true;

   	// check command line option.
      try {
         int iPointer;
         if ( argv != null ) {
            iPointer = 0;
            while ( iPointer < argv.length ) {
               if (argv[iPointer].equalsIgnoreCase("-i")) {
                  if (++iPointer >= argv.length)
                     usage();
                  if (argv[iPointer].equalsIgnoreCase("console"))
                     bInteractive = false;
                  else if (argv[iPointer].equalsIgnoreCase("gui"))
                     bInteractive = true;
   				else usage();
               }else if (argv[iPointer].equalsIgnoreCase("-r")) {
                  if (++iPointer >= argv.length)
                     usage();
                  if (argv[iPointer].equalsIgnoreCase("info"))
                     bRegMode = false;
                  else if (argv[iPointer].equalsIgnoreCase("reg"))
                     bRegMode = true;
                  else usage();
               } else usage();
               iPointer++;
            }
         }

         LMAdm lmadm = new LMAdm();
         ILMToolLauncher launcher = null;
         Class  c_launcher = null;

         // Re-initialize the license manager
         try { lmadm.lmInit(); } catch (Exception e) {
				e.printStackTrace();
			}

         //  First try loading the GUI interface, then the TUI one.
         if (bInteractive) {
            try {
               // Load GUI stuff
               c_launcher = Class.forName("com.borland.enterprise.license.tools.GUIToolLauncher");
               launcher = (ILMToolLauncher) c_launcher.newInstance();
               if (bRegMode) {
                  launcher.launchWizard(lmadm.slipManager, lmadm.productId);
                  launcher.launchInfoEditor(lmadm.slipManager, lmadm.productId);
               } else
                  launcher.launchInfoEditor(lmadm.slipManager, lmadm.productId);
            } catch(Throwable t) {
               // Load TUI stuff
               c_launcher = Class.forName("com.borland.enterprise.license.tools.TUIToolLauncher");
               launcher = (ILMToolLauncher) c_launcher.newInstance();
               launcher.launchWizard(lmadm.slipManager, lmadm.productId);
            }
         } else {
            c_launcher = Class.forName("com.borland.enterprise.license.tools.TUIToolLauncher");
            launcher = (ILMToolLauncher) c_launcher.newInstance();
            launcher.launchWizard(lmadm.slipManager, lmadm.productId);
         }
         System.exit(0);
      } catch (Exception e1) {
         System.out.println(e1.toString());
			e1.printStackTrace();
      }
   }

}
