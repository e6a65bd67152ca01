/*
 * Runs a text-mode license administration menu over a SanctLicenseManager. launchWizard loops on
 * menu choices and dispatches to registration, listing, enabling or disabling serial numbers,
 * account lookup, license file migration, distributed license check-in, saving or exit. Listing,
 * enabling and disabling share getAllSN, which turns each serial's product set into a multi-line
 * display string mapped back to its serial. Migration relies on static helpers that check an
 * installation root, find its node-locked license file and copy it across.
 */
package com.borland.enterprise.license.tools;

import com.borland.enterprise.license.LicenseException;
import com.borland.enterprise.license.bes.LicenseHandlerImpl;
import com.borland.enterprise.license.util.Util;
import com.borland.sanctuary.c4.Product;
import com.borland.sanctuary.c4.SanctLicenseManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class TUIToolLauncher extends ToolKits implements ILMToolLauncher
{  public static final String BACK="back";
   /**
    * Resolved through Util.getMessage when the class is initialised. Each entry's position is the
    * number the switch in launchWizard acts on, so reordering this array changes which action a
    * choice runs.
    */
   public static final String[] menu_main={Util.getMessage("LMADM_MENU0_DIRECT_REG"),
                                              Util.getMessage("LMADM_MENU0_WEB_REG"),
                                              Util.getMessage("LMADM_MENU0_LIST_LICENSE"),
                                              Util.getMessage("LMADM_MENU0_DISABLE_LICENSE"),
                                              Util.getMessage("LMADM_MENU0_ENABLE_LICENSE"),
                                              Util.getMessage("LMADM_MENU0_GET_ACCOUNT_NAME"),
                                              Util.getMessage("LMADM_MENU0_MIGRATE_LICENSE"),
                                              Util.getMessage("LMADM_MENU0_CHECKIN_LICENSE"),
                                              Util.getMessage("LMADM_MENU0_SAVE"),
                                              Util.getMessage("LMADM_MENU0_QUIT")};
   public static final String menu_main_title=Util.getMessage("LMADM_MENU0_TITLE");
   public static final String menu_main_prompt=Util.getMessage("LMADM_MENU0_PROMPT");

   public static final String menu_list_title=Util.getMessage("LMADM_MENU1_TITLE");
   public static final String menu_list_prompt=Util.getMessage("LMADM_MENU1_PROMPT");

   public static final String menu_disable_title=Util.getMessage("LMADM_MENU2_TITLE");
   public static final String menu_disable_prompt=Util.getMessage("LMADM_MENU2_PROMPT");

   public static final String menu_enable_title=Util.getMessage("LMADM_MENU3_TITLE");
   public static final String menu_enable_prompt=Util.getMessage("LMADM_MENU3_PROMPT");

   public static final String menu_web_title=Util.getMessage("LMADM_MENU4_TITLE");
   public static final String menu_web_prompt=Util.getMessage("LMADM_MENU4_PROMPT");

   public static final String menu_getaccount_title=Util.getMessage("LMADM_MENU5_TITLE");
   public static final String menu_getaccount_prompt=Util.getMessage("LMADM_MENU5_PROMPT");
   public static final String menu_getaccount_err=Util.getMessage("LMADM_MENU5_ERR");

   public static final String save_error=Util.getMessage("LMADM_SAVE_ERROR");

   public static final String menu_migration_title=Util.getMessage("LMADM_MENU6_TITLE");
   public static final String menu_migration_title1=Util.getMessage("LMADM_MENU6_TITLE1");
   public static final String menu_migration_prompt1=Util.getMessage("LMADM_MENU6_PROMPT1");
   public static final String menu_migration_prompt2=Util.getMessage("LMADM_MENU6_PROMPT2");
   public static final String menu_migration_err_dir=Util.getMessage("LMADM_MENU6_ERR_NOVALID_INSTALL");
   public static final String menu_migration_err_runtim=Util.getMessage("LMADM_MENU6_ERR_RUNTIME");
   public static final String menu_migration_success=Util.getMessage("LMADM_MENU6_SUCCESS");
   public static final String menu_migration_existing_lic_prompt=Util.getMessage("LMADM_MENU6_EXISTING_LIC_PROMPT");
   public static final String menu_migration_proceed=Util.getMessage("LMADM_MENU6_PROCEED");
   public static final String menu_migration_cancel=Util.getMessage("LMADM_MENU6_CANCEL");

   public static final String menu_checkinld_success=Util.getMessage("LMADM_MENU7_SUCCESS");
   public static final String menu_checkinld_err=Util.getMessage("LMADM_MENU7_ERR_RUNTIME");


   public static void main(String[] args)
   {
    new TUIToolLauncher();
   }

   public TUIToolLauncher()
   {
 }

 public void launchWizard(SanctLicenseManager slipManager, int productId)
   {
         boolean run=true;

         while(run)
         {
             Util.displayTitle(menu_main_title);
             int selection = Util.createChoices(menu_main_prompt, menu_main,0);

             // An invalid choice redraws the menu. At end of input the loop ends instead, so a
             // closed input stream cannot keep it spinning.
             if(selection < 0 || selection >= menu_main.length) { run = !Util.isEndOfInput(); continue; }

             switch(selection)
             {
                 case 0:
                     slipManager.launchTextWizard(productId,-1);
                     break;
                 case 1:
                      webRegister(slipManager);
                      break;
                 case 2:
                      listSNFunction(slipManager, productId);
                      break;
                 case 3:
                      disableSNFunction(slipManager, productId);
                      break;
                 case 4:
                      enableSNFunction(slipManager, productId);
                      break;
                 case 5:
                      displayAccountName();
                      break;
                 case 6:
                      migrateFunction(slipManager, productId);
                      break;
                 case 7:
                      checkinLdLicenseFunction();
                      break;
                 case 8:
                      try{
                          // Writes pending changes with synch and then reloads the manager's
                          // state. The enable and disable actions make no synch call of their own;
                          // this is the only one in the menu.
                          slipManager.synch();
                          slipManager.load();
                      }catch(Exception e){
                          System.out.println(save_error);
                          e.printStackTrace();
                      }
                      break;
                 case 9:
                      // Ends the JVM directly; apart from end of input, the loop has no other way
                      // out.
                      System.exit(0);
             }
         }
   }


   public void listSNFunction(SanctLicenseManager slipManager, int productId)
   {   HashMap sns=getAllSN(slipManager,productId);
       String[] items=new String[sns.size()];
       // The keys are getAllSN display strings. The chosen index is ignored because this view only
       // shows the list.
       items=(String[])sns.keySet().toArray(items);
       Util.displayTitle(menu_list_title);
       Util.createChoices(menu_list_prompt, items,0);
   }

   public void disableSNFunction(SanctLicenseManager slipManager, int productId)
   {   HashMap sns=getAllSN(slipManager,productId);
       String[] items=new String[sns.size()];
       items=(String[])sns.keySet().toArray(items);
       Util.displayTitle(menu_disable_title);
      int selection = Util.createChoices(menu_disable_prompt, items,0);
       // Any result outside 0..items.length-1 leaves every license unchanged.
       if(selection > -1 && selection < items.length)
       {
           String snDisplay=items[selection];
           // Maps the chosen display string back to its serial through the same map the items came
           // from.
           String sn=(String)sns.get(snDisplay);
           disableSN(slipManager,sn);
       }
   }

   public void enableSNFunction(SanctLicenseManager slipManager, int productId)
   {
       HashMap sns=getAllSN(slipManager,productId);
       String[] items=new String[sns.size()];
       items=(String[])sns.keySet().toArray(items);
       Util.displayTitle(menu_enable_title);
       int selection = Util.createChoices(menu_enable_prompt, items,0);
       if(selection > -1 && selection < items.length)
       {
           String snDisplay=items[selection];
           String sn=(String)sns.get(snDisplay);
           enableSN(slipManager,sn);
       }

   }
   /**
    * Copies a node-locked license file from one installation root to another. It first asks for a
    * source root that passes isValidNodeLockedBDP and has a license file, then for a destination
    * root that passes the same check. If the destination already holds borland.lic, it asks for
    * confirmation before copying.
    */
   public static void migrateFunction(SanctLicenseManager slipManager,int productId)
  {   Util.displayTitle(menu_migration_title);
      System.out.println(menu_migration_title1);
      System.out.println();
      String destRootDir=null;
      String srcRootDir=null;
      String srcFile=null;

      boolean run=true;
      while(run)
      {   srcRootDir=Util.promptQuestion(menu_migration_prompt1);
          // Typing back or reaching end of input abandons the whole migration.
          if(Util.isEndOfInput() || srcRootDir != null && srcRootDir.equalsIgnoreCase(BACK)) return;
          // A source only qualifies if getLicFileLocation also finds a NODE-mode license file.
          // Otherwise the error is shown and the question repeats.
          if(srcRootDir != null && isValidNodeLockedBDP(srcRootDir))
          {   srcFile=getLicFileLocation(srcRootDir);
              if(srcFile != null)
              {  break;
              }
          }
          Util.createChoices(menu_migration_err_dir, null,0);
      }

      boolean run1=true;
      while(run1)
      {
          destRootDir=Util.promptQuestion(menu_migration_prompt2);
          if(Util.isEndOfInput() || destRootDir != null && destRootDir.equalsIgnoreCase(BACK)) return;
          // A null answer falls back to the parent of the path from getDefaultDirs. For example,
          // /opt/app/var gives the root /opt/app.
          if(destRootDir == null)
          {   File f=new File(LicenseHandlerImpl.getDefaultDirs());
              destRootDir=f.getParent();
          }
          if(isValidNodeLockedBDP(destRootDir))
          {
              break;
          }
          Util.createChoices(menu_migration_err_dir, null,0);
      }

          String destFile=destRootDir+File.separator+"var"+File.separator+"borland.lic";
          // Replacing an existing license needs an explicit choice. Choice 0 proceeds, choice 1 or
          // end of input cancels, and anything else asks again.
          if((new File(destFile)).exists())
          {
              String menu_proceed[]={menu_migration_proceed,menu_migration_cancel};
              int selection;
              while(true)
              {
                  System.out.println(menu_migration_existing_lic_prompt);
                  selection = Util.createChoices(null, menu_proceed,0);
                  if(selection==0) break;
                  if(selection==1 || Util.isEndOfInput()) return;
              }
          }
          try
          {
              // copyLicense finds the source file again and rechecks both roots, turning any
              // problem into a LicenseException whose message is shown below.
              copyLicense(srcRootDir, destRootDir);
              Util.createChoices(menu_migration_success, null,0);
          }
          catch(Exception e)
          {
              Util.createChoices(Util.ripple(menu_migration_err_runtim,e.getMessage()), null,0);
          }

  }

  /**
   * Releases a distributed license through LicenseHandlerImpl. It reports success, or the
   * exception's toString text if that fails.
   */
  public void checkinLdLicenseFunction()
  {
      Util.displayTitle(menu_migration_title);
      try
      {
          LicenseHandlerImpl.releaseDistributedLicense();
          Util.createChoices(menu_checkinld_success, null,0);
      }
      catch(Exception e)
      {
          Util.createChoices(Util.ripple(menu_checkinld_err,e.toString()), null,0);
      }

  }

  /**
   * Prints the account name from LicenseHandlerImpl, or the error text followed by the exception
   * message, and always ends with the account prompt.
   */
  public void displayAccountName()
  {
      Util.displayTitle(menu_getaccount_title);
      try
      {
          System.out.println(LicenseHandlerImpl.getAccountName());
      }
      catch(Exception e)
                      {
          System.out.println(menu_getaccount_err+" "+e.getMessage());
      }
      Util.createChoices(menu_getaccount_prompt, null,0);
  }

  /**
   * Disables every product sharing this serial, so a suite is switched as one unit. An empty
   * product array changes nothing.
   */
  void disableSN(SanctLicenseManager slipManager,String sn)
  {
    Product[] prod = slipManager.getProductInfoSet(sn);

    for(int j = 0; j < prod.length;j++)
    {
      prod[j].setEnabled(false);
    }
  }

    /**
     * Accepts a root only if it is an existing directory that contains license/privacy.html, var,
     * bin/lmadm.config and var/license.ini. For the root /opt/app, the last check is
     * /opt/app/var/license.ini. A null path is rejected before any File is built.
     */
    public static boolean isValidNodeLockedBDP(String p_dir)
        {
            if(p_dir == null || !(new File(p_dir).isDirectory()))
            {
                return false;
            }

            if(!(new File(p_dir+File.separator+"license"+File.separator+"privacy.html").exists()))
            {
                return false;
            }

            if(!(new File(p_dir+File.separator+"var").exists()))
            {
                return false;
            }

            if(!(new File(p_dir+File.separator+"bin"+File.separator+"lmadm.config").exists()))
            {
                return false;
            }

            if(!(new File(p_dir+File.separator+"var"+File.separator+"license.ini").exists()))
            {
                return false;
            }

            return true;
        }

        /**
         * Returns root/var/borland.lic only when the root is valid, LICENSE_MODE in
         * var/license.ini is exactly NODE (case-sensitive), and that file exists. Any other mode,
         * or any exception while reading, gives null.
         */
        public static String getLicFileLocation(String p_dir)
        {
            if(!isValidNodeLockedBDP(p_dir)) return null;

            try
            {
                Properties prop=new Properties();
                prop.load(new FileInputStream(p_dir+File.separator+"var"+File.separator+"license.ini"));
                String mode=prop.getProperty("LICENSE_MODE");
                if(mode!=null && mode.equals("NODE") && (new File(p_dir+File.separator+"var"+File.separator+"borland.lic")).exists())
                {
                    return p_dir+File.separator+"var"+File.separator+"borland.lic";
                }
            }
            catch(Exception e)
            {
                return null;
            }

            return null;
        }

  /**
   * Checks the source license and the destination root before copying to destRoot/var/borland.lic.
   * A copy failure is rethrown with the TOOL_EXP_RUNTIME text filled in by Util.ripple from the
   * cause's message.
   */
  public static void copyLicense(String srcRoot,String destRoot) throws LicenseException
        {
            String srcFile=getLicFileLocation(srcRoot);
            if(srcFile==null)
                {
                throw new LicenseException(8,LicenseException.TOOL_EXP_MISSING_LIC);
            }

            if(!isValidNodeLockedBDP(destRoot))
                {
                throw new LicenseException(8,LicenseException.TOOL_EXP_INVALID_DEST_DIR);
            }

            String destFile=destRoot+File.separator+"var"+File.separator+"borland.lic";

            try
            {
                Util.copyFile(srcFile,destFile,true);
            }
            catch(Exception e)
            {
                String msg= Util.ripple(LicenseException.TOOL_EXP_RUNTIME,e.getMessage());
                throw new LicenseException(8,msg);
            }

        }

  /**
   * Enables every product in the serial's set, mirroring disableSN.
   */
  void enableSN(SanctLicenseManager slipManager,String sn)
  {
    Product[] prod = slipManager.getProductInfoSet(sn);

    for(int j = 0; j < prod.length;j++)
    {
      prod[j].setEnabled(true);
    }
  }

  /**
   * Builds a map from menu display strings to the serials they describe. It first collects serials
   * without duplicates, in the order the manager returns products. Each serial's product set then
   * becomes a title line with the overall state, followed by an indented tree of per-product
   * details. Because the result is a HashMap, menus built from its keys have no fixed order.
   */
  public static HashMap getAllSN(SanctLicenseManager slipManager, int productId)
    {
        HashMap ret=new HashMap();
        ArrayList snArray=new ArrayList();

        Product[] product = slipManager.getProductInfoSet();
        for(int i=0;i<product.length;i++)
        {   String sn=product[i].getSerialNo();
            // Keeps each serial once even when several products share it.
            if(!snArray.contains(sn))
            {
                snArray.add(sn);
            }
        }
        String[] sns=(String[])snArray.toArray(new String[snArray.size()]);
        for(int i=0;i<sns.length;i++)
        {  String sn=sns[i];
            // Tree pieces: gap2 opens each product branch and gap31 carries the vertical bar
            // beneath it. gap4 replaces the bar for the last product so the tree closes.
            String gap1="     ", gap2="|---", gap31="|        ", gap4="         ";
            String title="";
            String detail="";
            // Starts as enabled and becomes disabled if any one product in the set is disabled.
            String state=STATE_ENABLE;
            String ln = System.getProperty("line.separator");

            Product[] prod = slipManager.getProductInfoSet(sn);
            if(prod.length>0)
            {
                title = prod[0].getTitle();
                // Fallback chain for the title: product title, then product id label, then the
                // serial itself. Each step is skipped when the value is null or blank.
                if(title==null || title.trim().length()==0) title=prod[0].getProductIdLabel();
                if(title==null || title.trim().length()==0) title=sn;
            }
            // More than one product makes the title Suite License. If the first product has a bsn
            // attribute, a dash and its value are appended, so bsn X gives Suite License -X.
            if(prod.length>1)
            {   title="Suite License ";
                String sub=(prod[0].getCustomAttributeValue("bsn"));
                if(sub!=null) title=title+"-"+sub;
            }
            for(int j = 0; j < prod.length;j++)
            {
                String gap3=gap31;
                if(j==prod.length-1) gap3=gap4;
                String subTitle = prod[j].getTitle();
                if(subTitle==null || subTitle.trim().length()==0) subTitle=prod[j].getProductIdLabel();

                detail=detail+gap1+gap2+subTitle+" "+prod[j].getSkuLabel()+ln;
                detail=detail+gap1+gap3+LIST_SN+" = "+prod[j].getSerialNo()+ln;
                detail=detail+gap1+gap3+LIST_PLATFORM+" = "+prod[j].getPlatformName()+ln;

                String term=LIST_TERM_NO;
               // Trial licenses are reported as term licenses too, and both kinds get a
               // remaining-days line.
               if(prod[j].isTerm()|| prod[j].isTrial()) term=LIST_TERM_YES;
               detail=detail+gap1+gap3+LIST_TERM+" = "+term+ln;

               if(prod[j].isTerm()|| prod[j].isTrial())
               {    detail=detail+gap1+gap3+LIST_REMAINING+" = "+prod[j].getDaysLeft()+ln;
               }
               if(!prod[j].isEnabled())
                {  state=STATE_DISABLE;
                }
            }
            // Only serials with at least one product get an entry; an empty product set builds no
            // detail and is left out of the menu.
            if(detail.length()>0)
            {   String display=title+" - "+state+ln+detail;
                ret.put(display,sn);
            }
        }

        return ret;
    }

  /**
   * Shows the manager's text registration instructions followed by the web prompt.
   */
  void webRegister(SanctLicenseManager slipManager)
  {
      Util.displayTitle(menu_web_title);
      System.out.println(slipManager.getTextWizardInstructions(80));
      Util.createChoices(menu_web_prompt,null,0);
  }

  /**
   * Opens the same menu as launchWizard, so text mode has no separate info editor.
   */
  public void launchInfoEditor(SanctLicenseManager mgt, int productId)
   {
    launchWizard(mgt, productId);
   }
}
