/*
 * Static helpers around the shared SanctLicenseManager from LicenseHandlerImpl.getSanctuary().
 * register sends account and proxy details plus the session id to registerRemote and checks the
 * returned slip string. active imports that slip and synchronizes the manager, and
 * registerAndActive chains the two. getLicenseMap turns the manager's products into per-serial
 * Properties rows for listing, and enableLicense flips the enabled flag by serial number. Failures
 * are logged through the inherited Debuger.log and rethrown as LicenseException with a numeric
 * code.
 */
package com.borland.enterprise.license.tools;

import com.borland.enterprise.license.LicenseException;
import com.borland.enterprise.license.bes.LicenseHandlerImpl;
import com.borland.enterprise.license.util.Debuger;
import com.borland.enterprise.license.util.Util;
import com.borland.sanctuary.c4.Product;
import com.borland.sanctuary.c4.SanctException;
import com.borland.sanctuary.c4.SanctFactory;
import com.borland.sanctuary.c4.SanctLicenseManager;

import java.io.File;
import java.net.URL;
import java.util.Properties;

public class ToolKits extends Debuger{
	  /**
	   * The fully qualified name of this class, followed by task names; each TASK_ value spells
	   * the name of the static method that performs that task.
	   */
	  public static String ACTION_NAME = "com.borland.enterprise.license.tools.ToolKits";
	  public static String TASK_GETSID_STRING = "getSidString";
	  public static String TASK_REGISTER = "register";
	  public static String TASK_ACTIVE = "active";
	  public static String TASK_REGISTER_ACTIVE = "registerAndActive";
	  public static String TASK_GET_LICENSE_MAP = "getLicenseMap";
	  public static String TASK_ENABLE = "enableLicense";
	  public static String TASK_ISUSERLOCK = "isUserLock";
	  
	  /**
	   * Localized labels looked up once by message key when the class loads; getLicenseMap uses
	   * the term and state labels.
	   */
	  public static final String LIST_TERM_YES = Util.getMessage("LMADM_LIST_TERM_YES");
	  public static final String LIST_TERM_NO = Util.getMessage("LMADM_LIST_TERM_NO");
	  public static final String STATE_ENABLE = Util.getMessage("LMADM_STATE_ENABLE");
	  public static final String STATE_DISABLE = Util.getMessage("LMADM_STATE_DISABLE");
	  public static final String STATE_EXPIRED = Util.getMessage("LMADM_STATE_EXPIRED");
	  public static final String STATE_UNLIMITED = Util.getMessage("LMADM_STATE_UNLIMITED");
	  public static final String LIST_TITLE = Util.getMessage("LMADM_LIST_TITLE");
	  public static final String LIST_SKU = Util.getMessage("LMADM_LIST_SKU");
	  public static final String LIST_SN = Util.getMessage("LMADM_LIST_SN");
	  public static final String LIST_PLATFORM = Util.getMessage("LMADM_LIST_PLATFORM");
	  public static final String LIST_TERM = Util.getMessage("LMADM_LIST_TERM");
	  public static final String LIST_REMAINING = Util.getMessage("LMADM_LIST_REMAINING");
	  
	  public static int getSID()
	    throws LicenseException
	  {
	    return getSanctLM().getSessionId();
	  }

	  public static String getSidString()
	    throws LicenseException
	  {
	    return String.valueOf(getSID());
	  }

	  public static SanctLicenseManager getSanctLM()
	    throws LicenseException
	  {
	    return LicenseHandlerImpl.getSanctuary();
	  }

	  /**
	   * Returns the slip string that active expects. A reply without a '%' character is treated as
	   * an error message rather than a slip and is wrapped into LicenseException code 29, so its
	   * text reaches the caller.
	   */
	  public static String register(String serverName, String department, String bdnLogin, String bdnEmail, String bdnPassword, String proxyServer, String proxyPort, String proxyUsername, String proxyPassword, int sid)
	    throws LicenseException
	  {
	    String registeredString = getSanctLM().registerRemote(serverName, department, bdnLogin, bdnEmail, bdnPassword, proxyServer, proxyPort, proxyUsername, proxyPassword, sid);
	    if (registeredString.indexOf("%") == -1)
	    {
	      throw new LicenseException(29, LicenseException.SANCT_REG_ERR + " " + registeredString);
	    }

	    return registeredString;
	  }

	  /**
	   * Same check as register, but the session id comes from the current manager and the slip is
	   * imported at once, so the caller never sees it.
	   */
	  public static void registerAndActive(String serverName, String department, String bdnLogin, String bdnEmail, String bdnPassword, String proxyServer, String proxyPort, String proxyUsername, String proxyPassword)
	    throws LicenseException
	  {
	    int sid = getSID();
	    String registeredString = getSanctLM().registerRemote(serverName, department, bdnLogin, bdnEmail, bdnPassword, proxyServer, proxyPort, proxyUsername, proxyPassword, sid);

	    if (registeredString.indexOf("%") == -1)
	    {
	      throw new LicenseException(29, LicenseException.SANCT_REG_ERR + " " + registeredString);
	    }

	    active(registeredString);
	  }

	  /**
	   * synch runs only after importSlip has succeeded; a SanctException from either step is
	   * logged with its stack trace and rethrown as code 30.
	   */
	  public static void active(String registeredString)
	    throws LicenseException
	  {
	    SanctLicenseManager lm = getSanctLM();
	    try
	    {
	      log("active string : " + registeredString);
	      lm.importSlip(registeredString, true);
	      lm.synch();
	    }
	    catch (SanctException e)
	    {
	      log(Util.staceTraceToString(e));
	      throw new LicenseException(30, LicenseException.SANCT_ACTIVATION_ERR + " " + e.getMessage());
	    }
	  }

	  /**
	   * Builds a manager separate from the shared one, rooted in a fresh directory under
	   * java.io.tmpdir; pair each call with cleanTempSlipManager.
	   */
	  public static SanctLicenseManager getTempSlipManager()
	    throws LicenseException
	  {
	    URL[] urls = null;
	    SanctLicenseManager slipManager = null;
	    try
	    {
	      // Factory jar URLs come from the licenseDefaultDir property's directory when set,
	      // otherwise from where the SanctLicenseManager class was loaded; that Class is looked up
	      // once and cached.
	      String defaultDirs = System.getProperty("borland.enterprise.licenseDefaultDir");
	      if (defaultDirs != null)
	      {
	        urls = LicenseHandlerImpl.findJarPath(new File(defaultDirs));
	      }
	      else
	      {
	        URL loc = Util.getLoadingLocation(
	          sanctLicenseManagerClass == null ? (sanctLicenseManagerClass = classForName("com.borland.sanctuary.c4.SanctLicenseManager")) : sanctLicenseManagerClass
	        );
	        urls = new URL[] { loc };
	      }
	      SanctFactory sactFactory = new SanctFactory(urls, null);
	      slipManager = sactFactory.newLicenseManagerInstance();
	      slipManager.useStrongFileLocking(false);

	      String tempDir = System.getProperties().getProperty("java.io.tmpdir");
	      File f = new File(tempDir);
	      if ((!f.exists()) && (!f.isDirectory())) {
	        f.mkdirs();
	      }
	      // The name ends with the current time in milliseconds, so calls in different
	      // milliseconds get separate directories.
	      File licenseDir = new File(tempDir + File.separator + "beslic" + System.currentTimeMillis());
	      licenseDir.mkdirs();

	      slipManager.init(licenseDir, new File(defaultDirs), licenseDir, 5);
	      slipManager.load();
	      licenseDir.deleteOnExit();
	      return slipManager;
	    }
	    catch (Throwable t) {
	      log(Util.staceTraceToString(t));
	      throw new LicenseException(8, LicenseException.SANCT_RUNTIME_INTERNAL + 
	        " " + t.getMessage());
	    }
	  }

	  /**
	   * Every Throwable is ignored, so a failed delete leaves the directory in place without
	   * notice.
	   */
	  public static void cleanTempSlipManager(SanctLicenseManager slipManager)
	    throws LicenseException {
	    try {
	      File rootDir = slipManager.getRootDir();
	      rootDir.delete();
	    }
	    catch (Throwable t)
	    {
	    }
	  }
	  /**
	   * Two passes: first each distinct serial number is recorded, then each serial's products are
	   * fetched and one Properties row per product is added with keys NAME, INFO_NAME,
	   * SERIAL_NUMBER, INFO_PLATFORM, TERM_TYPE, TERM and STATE.
	   */
	  public static LicenseMap getLicenseMap() throws LicenseException {
	    log("Begin build licenseMap ");
	    SanctLicenseManager slipManager = getSanctLM();
	    LicenseMap map = new LicenseMap();
	    Product[] product = slipManager.getProductInfoSet();
	    log("Find product " + product.length);
	    for (int i = 0; i < product.length; i++) {
	      String sn = product[i].getSerialNo();
	      // Several products can share a serial, so each serial is added once.
	      if (!map.containsKey(sn)) {
	        map.addProductSN(sn);
	      }
	    }
	    log("Total add sn " + map.size());

	    String[] sns = map.getProductSns();
	    log("map.getProductSns()=" + sns);

	    if (sns == null) {
	      return map;
	    }

	    log("map.getProductSns().length=" + sns.length);

	    for (int i = 0; i < sns.length; i++) {
	      String sn = sns[i];

	      String title = "";
	      String detail = "";
	      String state = STATE_ENABLE;
	      String lineSep = System.getProperty("line.separator");

	      Product[] prod = slipManager.getProductInfoSet(sn);

	      // The title falls back from the first product's title to its product id label, then to
	      // the serial itself.
	      if (prod.length > 0) {
	        title = prod[0].getTitle();
	        if ((title == null) || (title.trim().length() == 0)) {
	          title = prod[0].getProductIdLabel();
	        }
	        if ((title == null) || (title.trim().length() == 0)) {
	          title = sn;
	        }
	      }
	      // A serial with more than one product is labelled a suite, with the first product's bsn
	      // attribute appended when present, e.g. bsn X gives 'Suite License -X'; all rows of that
	      // serial share this NAME.
	      if (prod.length > 1) {
	        title = "Suite License ";
	        String sub = prod[0].getCustomAttributeValue("bsn");
	        if (sub != null) {
	          title = title + "-" + sub;
	        }
	      }
	      for (int j = 0; j < prod.length; j++) {
	        Properties info = new Properties();
	        info.setProperty("NAME", title);

	        String subTitle = prod[j].getTitle();
	        if ((subTitle == null) || (subTitle.trim().length() == 0)) {
	          subTitle = prod[j].getProductIdLabel();
	        }
	        info.setProperty("INFO_NAME", subTitle + " " + prod[j].getSkuLabel());
	        info.setProperty("SERIAL_NUMBER", prod[j].getSerialNo());
	        info.setProperty("INFO_PLATFORM", prod[j].getPlatformName());

	        // Defaults describe an unlimited license until a branch below replaces them.
	        String term = LIST_TERM_NO;
	        info.setProperty("TERM_TYPE", "Unlimited");
	        // Belise or Flexlm products take TERM from the license type attribute, joined to the
	        // server type with ' - ' when both exist. Other term or trial products get the 'yes'
	        // label and, e.g., '12 days left' for 12 remaining days.
	        if ((prod[j].isBeliseInfo()) || (prod[j].isFlexlmInfo()))
	        {
	          String type = prod[j].getCustomAttributeValue("license type");
	          String svr_type = prod[j].getCustomAttributeValue("server type");
	          if (type != null) {
	            term = type;
	            if (svr_type != null) {
	              term = term + " - " + svr_type;
	            }
	          }
	        }
	        else if ((prod[j].isTerm()) || (prod[j].isTrial())) {
	          term = LIST_TERM_YES;
	          info.setProperty("TERM_TYPE", 
	            String.valueOf(prod[j].getDaysLeft()) + " days left");
	        }

	        if (term != null) {
	          info.setProperty("TERM", term);
	        }

	        if (!prod[j].isEnabled()) {
	          state = STATE_DISABLE;
	        }
	        info.setProperty("STATE", state);
	        map.addInfoSetProduct(sn, info);
	      }
	    }
	    return map;
	  }

	  /**
	   * Sets the same flag on every product under the serial, then synchronizes once after all are
	   * changed.
	   */
	  public static void enableLicense(String serialNo, Boolean enable) throws Exception {
	    log("enableLicense SN=" + serialNo + ", enable=" + enable);
	    SanctLicenseManager slipManager = getSanctLM();
	    Product[] prod = slipManager.getProductInfoSet(serialNo);
	    for (int j = 0; j < prod.length; j++) {
	      prod[j].setEnabled(enable);
	    }
	    slipManager.synch();
	  }

	  public static Boolean isUserLock()
	    throws Exception {
	    boolean user_lock = LicenseHandlerImpl.isUserLocked();
	    if (user_lock) {
	      return Boolean.TRUE;
	    }
	    return Boolean.FALSE;
	  }

	  public static void main(String[] args)
	  {
	  }

	  /**
	   * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the lookup can sit
	   * inside the conditional expression in getTempSlipManager.
	   */
	  static Class classForName(String className) { try { return Class.forName(className); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); } } 
	  static Class sanctLicenseManagerClass;
}
