/*
 * Decides whether a numbered feature may be used. It loads a license slip for a fixed product id,
 * then looks up a table of permission bits. All state is static and shared by every instance: init
 * loads the slips once and sets the helper, ASP flag, slip and product info that every check
 * reads. The best slip is the one with the highest accepted SKU among those gathered from the app
 * domain, the ASP path, the registry install directory and a configurable license directory.
 * isFeatureLicensed maps that SKU to a column of feature_table and applies the CPU, ASP and trial
 * checks that the bits require. Failures are written to a debug file only when debugging is
 * switched on.
 */
package com.borland.enterprise.license.janeva;

import com.borland.enterprise.license.LicenseHandler;
import com.borland.enterprise.license.LicenseInfo;
import com.borland.enterprise.license.LicenseListener;
import com.borland.enterprise.license.janeva.util.AllPlatformUtil;
import com.borland.enterprise.license.janeva.util.Util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Vector;

public class LicenseHandlerImpl implements LicenseHandler
{


    //----------------------------------------------------------------------
    // Features
    //----------------------------------------------------------------------

    private static final int FEATURE_MIN           = -1;
    /**
     * Both bounds are exclusive, so valid features are 0 to 6. That matches the seven rows of
     * feature_table and the seven entries of FEATURE_DESCRIPTION.
     */
    private static final int FEATURE_MAX           = 7;

    /**
     * Indexed by feature number, so its order must match the rows of feature_table; the text is
     * inserted into the FEATURE_NOT_LICENSED message.
     */
    public static final String[] FEATURE_DESCRIPTION = new String[] {
        com.borland.enterprise.license.janeva.util.Util.getMessage("JANEVA_FEATURE_JAVA2CS", "java2cs compiler"),
        com.borland.enterprise.license.janeva.util.Util.getMessage("JANEVA_FEATURE_IDL2CS", "idl2cs compiler"),
        com.borland.enterprise.license.janeva.util.Util.getMessage("JANEVA_FEATURE_REMOTECOM", "Remote Communication"),
        com.borland.enterprise.license.janeva.util.Util.getMessage("JANEVA_FEATURE_RUNNTIME", "Runtime"),
        com.borland.enterprise.license.janeva.util.Util.getMessage("JANEVA_FEATURE_INTEROP", "Interop"),
        com.borland.enterprise.license.janeva.util.Util.getMessage("JANEVA_FEATURE_VSADDIN", "Visual Studio Addin"),
        com.borland.enterprise.license.janeva.util.Util.getMessage("JANEVA_FEATURE_CADDIN", "C#Builder Addin")
    };


    //----------------------------------------------------------------------
    // SKUs
    //----------------------------------------------------------------------

    private static final int SKU_TRIAL                 = 0;
    private static final int SKU_DEVELOPMENT           = 1;
    private static final int SKU_DEPLOYMENT_BES_CLIENT = 2;
    private static final int SKU_DEPLOYMENT_JAVA_CLIENT= 3;
    private static final int SKU_DEPLOYMENT_BES_SERVER = 4;
    private static final int SKU_DEPLOYMENT_JAVA_SERVER= 5;

    /**
     * SKU_MAX is the exclusive upper bound for a slip's SKU id and also the marker in sku_table
     * for "no column". A slip with SKU 4 uses column 2. SKUs 0, 2 and 3 map to SKU_MAX and are
     * refused with SKU_NOT_DEFINED.
     */
    private static final int SKU_MAX             = 6;

    // maps the SKU id of the slip to a column of feature_table
    private static int[] sku_table   = {SKU_MAX,               //0 ->   Trial    SKU
                                         SKU_DEVELOPMENT, //1 ->   Development  SKU
                                         SKU_MAX,               //2 ->   Deployment BES client SKU
                                         SKU_MAX,               //3 ->   Deployment Java client SKU
                                         SKU_DEPLOYMENT_BES_CLIENT,              //4 ->   Deployment BES server SKU
                                         SKU_DEPLOYMENT_BES_SERVER              //5 ->   Deployment Java server SKU
    };


    //----------------------------------------------------------------------
    // Program's options
    //----------------------------------------------------------------------

    private final static int ASSEMBLY_STOPER                = 1;

    //define available options
    private final static int NORUN_MASK    = 0;
    /**
     * These are bit flags OR-ed together in feature_table. RUN grants the feature; CPU2 adds the
     * CPU count check; ASP refuses the feature when running under ASP; TRIAL adds the trial check.
     * An entry of NORUN (0) means not licensed.
     */
    private final static int RUN_MASK        = 1;
    private final static int CPU2_MASK    = 2;
    private final static int ASP_MASK        = 4;
    private final static int TRIAL_MASK    = 8;

    /**
     * Set by init. violateCPU and getSignedSlip call it, so they rely on init having run first.
     */
    public static AllPlatformUtil helper = null;

    /**
     * Set by init from a marker file or the debug system property; log writes nothing while it is
     * false.
     */
    private static boolean DEBUG     = false;
    /**
     * This is the default log path. init replaces it with the value of the debug property when
     * that value is non-empty.
     */
    private static String DEBUG_LOG = "c:\\lm.log";
    /**
     * Set after the first load attempt even when it threw, so a failed load is not retried by
     * later calls.
     */
    private static boolean _INIT = false;

    // rows are features, columns are the mapped SKUs from sku_table
    private static int[][] feature_table = new int[][] {
        {(RUN_MASK | TRIAL_MASK), (RUN_MASK), (RUN_MASK), (RUN_MASK), (RUN_MASK), (RUN_MASK)},
        {(RUN_MASK | TRIAL_MASK), (RUN_MASK), (RUN_MASK), (RUN_MASK), (RUN_MASK), (RUN_MASK)},
        {(NORUN_MASK),          (NORUN_MASK),          (RUN_MASK), (RUN_MASK), (RUN_MASK), (RUN_MASK)},
        {(RUN_MASK | CPU2_MASK | TRIAL_MASK), (RUN_MASK | CPU2_MASK), (RUN_MASK | ASP_MASK | CPU2_MASK), (RUN_MASK | ASP_MASK | CPU2_MASK), (RUN_MASK), (RUN_MASK)},
        {(NORUN_MASK),          (NORUN_MASK),          (NORUN_MASK),          (RUN_MASK ), (NORUN_MASK),          (RUN_MASK)},
        {(NORUN_MASK),          (NORUN_MASK),          (NORUN_MASK),          (NORUN_MASK),          (NORUN_MASK), (NORUN_MASK)},
        {(NORUN_MASK),          (NORUN_MASK),          (NORUN_MASK),          (NORUN_MASK),          (NORUN_MASK),          (NORUN_MASK)}
    };

    private static final String   FEATURE_NONE_DESCRIPTION = "NOT LICENSED.";
    /**
     * Selects this product's entry inside each slip; slips that have no entry for this id are
     * dropped while collecting.
     */
    private static final int      PRODUCT_ID               = 5500;
    /**
     * violateCPU treats more than this many processors as a violation; exactly 2 is still allowed.
     */
    private static final int      MAX_CLIENT_CPU           = 2;
    private static final int      MAX_DEVELOPMENT_CPU      = 2;




    //----------------------------------------------------------------------
    // Project dependent Properties
    //----------------------------------------------------------------------

    private static final String   REG_JANEVA_KEY           = "Software\\Borland\\Janeva";
    private static final String   REG_JANEVA_VERSION       = "CurrentVersion";
    /**
     * The install directory is read from the value named by this prefix plus the string stored
     * under REG_JANEVA_VERSION.
     */
    private static final String   REG_JANEVA_LOCATION_PREFIX   = "InstallDir_";


    //----------------------------------------------------------------------
    // License properties
    //----------------------------------------------------------------------

    public static final String JANEVA_LIC_DIR       = "borland.enterprise.licenseDir";
    /**
     * This property is both a switch and a log path: being set at all turns debugging on, and a
     * non-empty value becomes the log file.
     */
    public static final String JANEVA_LIC_DEBUG     = "borland.enterprise.licenseDebug";

    /**
     * Resources with this name are read from the app domain, and each one is parsed as a single
     * signed slip; TSLIP resources are text from which several encoded slips are extracted.
     */
    private static final String   SLIP                   = "borland.slip";
    private static final String   TSLIP  = "borland.txt";
    /**
     * Matched case-insensitively in getSlipsFromFile: .slip files are parsed as one signed slip,
     * .txt and .eml files as text holding encoded slips.
     */
    private static final String   EXT_TSLIP = ".txt";
    private static final String   EXT_ESLIP = ".eml";
    private static final String   EXT_SLIP  = ".slip";


    /**
     * Filled once by init. A null info makes every feature check throw MISSING_LICENSE_FILE.
     */
    private static SignedSlip                            slip     = null;
    private static OrderedProductInfo  info     = null;
    private static boolean                        isInASP  = false;
    private static boolean                        isMSVM   = false;

    /**
     * Serializes appends to the debug log across threads.
     */
    private static Object lock = new Object();
    /**
     * A throwaway instance is created only to trigger the shared static initialization; the fixed
     * "NOT LICENSED." text is returned when no product entry was found.
     */
    public static String getEditionDescription()
    {
        new LicenseHandlerImpl().init();
        if (info == null)
            return FEATURE_NONE_DESCRIPTION;
        return info.getSkuLabel();
    }

    public LicenseInfo getLicenseInfo()
    {
        LicenseInfo licinfo = new LicenseInfo();




        return licinfo;
    }

    /**
     * Tests info but reads the company from slip, returning null when no product entry was found.
     */
    public static String getLicensedCompany()
    {
        new LicenseHandlerImpl().init();
        if (info == null)
            return null;
        return slip.getLicensedCompany();
    }


    /**
     * Any exception, including a license violation, is logged and turned into false, so callers
     * cannot tell the reasons apart.
     */
    public boolean isEnabled(int feature)
    {
        init();
        try {
            return isFeatureLicensed(feature, null);
        }
        catch (Exception e) {
            log("License error : " + e.toString());
            return false;
        }
    }
    public boolean isFeatureLicensed(int feature, Object flag) throws LicenseException
    {

        init();

        //common check
        if (info == null){
            throw new LicenseException(LicenseException.MISSING_LICENSE_FILE);
        }

        // Rejects anything outside 0 to 6 before it can index feature_table or
        // FEATURE_DESCRIPTION.
        if ((feature <= FEATURE_MIN) || (feature >= FEATURE_MAX))
        {
            throw new LicenseException(LicenseException.FEATURE_NOT_DEFINED);
        }
        else
        {
            int sku_s = info.getSkuId();
            // The SKU id is checked against the six entries of sku_table before that table is
            // indexed.
            if ((sku_s < 0) || (sku_s >= SKU_MAX))
            {
                throw new LicenseException(LicenseException.SKU_NOT_DEFINED);
            }

            int sku = sku_table[sku_s];
            // This second check catches SKUs that sku_table maps to the SKU_MAX marker, such as
            // the trial SKU 0.
            if ((sku < 0) || (sku >= SKU_MAX))
            {
                throw new LicenseException(LicenseException.SKU_NOT_DEFINED);
            }

            // Example: feature 3 with a development slip (SKU 1) reads column 1 and gets RUN|CPU2.
            // More than 2 CPUs throws; otherwise the RUN bit returns true.
            int bits  = feature_table[feature][sku];
            if (bits == NORUN_MASK){
                throw new LicenseException(new MessageFormat(LicenseException.FEATURE_NOT_LICENSED) .format(new String[] { FEATURE_DESCRIPTION[feature] }));

            }


            // check cpu license bits
            if ((bits & CPU2_MASK) != 0 && violateCPU()){
                throw new LicenseException(LicenseException.LICENSE_VIOLATION_CPU);
            }

            // check asp bits
            if ((bits & ASP_MASK) != 0 && isInASP){
                throw new LicenseException(LicenseException.LICENSE_VIOLATION_ASP);
            }

            // check trial bits
            if ((bits & TRIAL_MASK) != 0  && violateTrial()){
                throw new LicenseException(LicenseException.LICENSE_VIOLATION_TRIAL);
            }

            // check run bit
            if ((bits & RUN_MASK) != 0) {
                return true;
            }

            // Reached only by an entry that has bits but no RUN_MASK. Every nonzero entry in
            // feature_table includes RUN_MASK.
            throw new LicenseException(new MessageFormat(LicenseException.INTERNAL_ERR) .format(new String[] { String.valueOf(bits) }));
        }

    }


    public boolean isProductLicensed() throws LicenseException
    {
        return true;
    }


    public long getMetaInfo(int meta,
    Object aValue)
    throws LicenseException
    {
        return 0;
    }

    public String getMetaDescription(int meta)
    throws LicenseException
    {
        return null;
    }


    public void register(LicenseListener l,
    Object aData)
    {
        // todo : implement method
        return;
    }


    public void shutdown()
    {
    }

    public void unregister(LicenseListener l)
    {
        // todo : implement method
        return;
    }

    private static boolean violateTrial()
    {
        if (info.isTrial() && info.getExpDays() > System.currentTimeMillis()){
            log("No licensed, trial expired.");
            return true;
        }

        return false;
    }

    /**
     * Any failure while counting CPUs, including a helper left null by a failed init, is counted
     * as a violation.
     */
    private static boolean violateCPU()
    {

        try
        {
            if (helper.getCPUNumbers() > MAX_CLIENT_CPU)
            {
                log("No licensed, cpu exceed max number");
                return true;
            }
            return false;
        }
        catch (Exception e)
        {
            log("No licensed, check development enforcement failed. STACK: " + e.toString());
            // assume that cpu exceeds
            return true;
        }

    }


    /**
     * The order matters. Debug settings come first so later steps can log, and isMSVM, helper and
     * isInASP are set before getSignedSlip, which reads them. If info is already present, the
     * method returns without setting _INIT.
     */
    public void init()
    {
        if (!_INIT)
        {

            try
            {
                Object assembly = null;

                // The marker file or the property being present, even empty, turns debugging on.
                DEBUG = new File("c:\\debug.lm").exists() || (System.getProperty(JANEVA_LIC_DEBUG) != null);
                if ((System.getProperty(JANEVA_LIC_DEBUG) != null) && System.getProperty(JANEVA_LIC_DEBUG).length() > 0){
                    DEBUG_LOG = System.getProperty(JANEVA_LIC_DEBUG);
                }

                if (info != null)
                    return;

                isMSVM = com.borland.enterprise.license.janeva.util.Util.isRunningMSVM();

                helper = com.borland.enterprise.license.janeva.util.Util.getPlatformUtil();

                isInASP = helper.isRunningInAsp();

                // assembly stays null here; getSignedSlip only puts it into log messages.
                slip = getSignedSlip(assembly);
                // info can still be null when the chosen slip has no entry for PRODUCT_ID.
                info = slip.getProductLicenseById(PRODUCT_ID);
            }
            catch (Exception e)
            {
                log("error init license manager STACK : " + e);
            }
            _INIT = true;
        }
    }






    /**
     * Collects candidate slips in a fixed order. The app-domain, ASP and registry sources are used
     * only under the MS VM; the license directory property is used in every case. The method then
     * keeps the slip with the highest accepted SKU for PRODUCT_ID.
     */
    private static SignedSlip getSignedSlip(Object assembly)
    {
        SignedSlip _slip = null;

        ArrayList _slips = new ArrayList();

        // collect slips from the app domain, the ASP path and the registry
        if (isMSVM)
        {

            //load all borland.slip files
            ArrayList in = helper.getInputStreamsFromCurrentAppDomain(SLIP);
            for (int i = 0; i < in.size(); i++)
            {
                try
                {
                    _slip = new SignedSlip((InputStream) in.get(i));
                    // Slips from app-domain resources are kept only when their SKU is above
                    // development (1), so trial and development slips there are ignored. Directory
                    // slips have no such filter.
                    if (_slip != null && _slip.getProductLicenseById(PRODUCT_ID) != null
                        && _slip.getProductLicenseById(PRODUCT_ID).getSkuId() > LicenseHandlerImpl.SKU_DEVELOPMENT)
                    {
                        _slips.add(_slip);
                    }
                }
                catch (Exception e)
                {
                    log("error loading license from " + assembly + "  STACK : " + e.toString());
                }
            }





            //load all borland.txt files
            in = helper.getInputStreamsFromCurrentAppDomain(TSLIP);
            for (int i = 0; i < in.size(); i++)
            {
                try
                {
                    ArrayList al = getEncodeSlips(Util.extractSlips((InputStream) in.get(i)));
                    for (int j = 0; j < al.size(); j++)
                    {
                        _slip = (SignedSlip) al.get(j);
                        if (_slip.getProductLicenseById(PRODUCT_ID) != null && _slip.getProductLicenseById(PRODUCT_ID).getSkuId() > LicenseHandlerImpl.SKU_DEVELOPMENT)
                        {
                            _slips.add(_slip);
                        }
                    }

                }
                catch (Exception e)
                {
                    log("error loading license from " + assembly + "  STACK : " + e.toString());
                }
            }


            if (isInASP)
            {
                // Under ASP, slip files in the application's virtual path are also collected.
                String local = helper.getAspVirtualPath();
                _slips.addAll(getSlipsFromFile(local));
            }


            try
            {
                // The current version string is read first, because the install-directory value
                // name is built from it. A failure in either read is logged and skips this source.
                String version = helper.getLocalMachineRegistryValue(REG_JANEVA_KEY, REG_JANEVA_VERSION);
                String local = helper.getLocalMachineRegistryValue(REG_JANEVA_KEY, REG_JANEVA_LOCATION_PREFIX+version);
                _slips.addAll(getSlipsFromFile(local));
            }
            catch (Exception e)
            {
                log("error loading license from registry STACK : " + e.toString());
            }


        }


        //get slips from the license directory system property if it is defined
        String local = System.getProperty(JANEVA_LIC_DIR);
        // A null property yields an empty list from getSlipsFromFile, so this source is simply
        // skipped.
        _slips.addAll(getSlipsFromFile(local));

        // best sku from slips
        int bsku = -1;
        SignedSlip _tslip = null;
        // Only a strictly higher SKU replaces the current choice, so among equal SKUs the earliest
        // collected slip wins. Example: SKUs [5, 1, 5] select the first slip. SKUs at or above
        // SKU_MAX are never chosen.
        for (int i = 0; i < _slips.size(); i++)
        {
            OrderedProductInfo opi = ((SignedSlip) _slips.get(i)).getProductLicenseById(PRODUCT_ID);
            if (opi != null)
            {
                int sku = opi.getSkuId();
                if (sku > bsku)
                {
                    if (sku < SKU_MAX)
                    {
                        bsku = sku;
                        _tslip = (SignedSlip) _slips.get(i);
                    }
                }
            }
        }
        _slip = _tslip;


        // When no slip is chosen, an empty SignedSlip is returned so that init can still query it.
        if (_slip == null)
        {
            log("failed loading license !!!");
            _slip = new SignedSlip();
        }


        return _slip;
    }


    /**
     * Reads only the direct entries of the directory, without recursion. A null, missing or
     * non-directory path yields an empty list, and a file that fails to parse is logged and
     * skipped.
     */
    private static ArrayList getSlipsFromFile(String local)
    {
        ArrayList slips = new ArrayList();

        if (local == null)
        {
            return slips;
        }

        // Appends a separator so that file names can be joined by plain concatenation below.
        if (!local.endsWith(File.separator))
        {
            local += File.separator;
        }



        SignedSlip _slip = null;
        String filename = null;
        // load all .slip, .txt and .eml files from the directory
        File loc = new File(local);
        if (loc == null || !loc.isDirectory() || loc.list() == null)
        {
            return slips;
        }
        String[] files = loc.list();
        for (int i = 0; i < files.length; i++)
        {
            filename = files[i];
            // Only regular files are loaded; subdirectories with a matching name are passed over.
            if (new File(local + filename).isFile() && filename.toLowerCase().endsWith(EXT_SLIP))
            {
                // load Signed slip
                try
                {
                    _slip = new SignedSlip(new FileInputStream(local + filename));
                    if (_slip != null && _slip.getProductLicenseById(PRODUCT_ID) != null)
                    {
                        slips.add(_slip);
                    }
                }
                catch (Exception e)
                {
                    log("failed loading license from " + local + " STACK: " + e.toString());
                }
            }
            else if (new File(local + filename).isFile() && (filename.toLowerCase().endsWith(EXT_TSLIP) || filename.toLowerCase().endsWith(EXT_ESLIP)))
            {
                try
                {
                    // One text file may yield several slips, and each is parsed separately by
                    // getEncodeSlips.
                    slips.addAll(getEncodeSlips(Util.extractSlips(new FileInputStream(local + filename))));
                }
                catch (Exception e)
                {
                    log("failed loading license from " + local + " STACK: " + e.toString());
                }
            }
        }
        return slips;
    }

    /**
     * Each encoded string is parsed on its own, so one bad entry is logged without losing the
     * rest. Only slips that have an entry for PRODUCT_ID are kept.
     */
    private static ArrayList getEncodeSlips(Vector encodeSlips)
    {
        ArrayList _slips = new ArrayList();

        for (int i = 0; i < encodeSlips.size(); i++)
        {
            try
            {
                SignedSlip _slip = new SignedSlip((String) encodeSlips.elementAt(i));
                if (_slip != null && _slip.getProductLicenseById(PRODUCT_ID) != null)
                {
                    _slips.add(_slip);
                }
            }
            catch (Exception e)
            {
                log("getEncodeSlip : Exception " +e.toString());
            }
        }
        return _slips;
    }


    /**
     * Does nothing unless DEBUG is set. Each call opens the file in append mode, writes one line
     * and closes it; any error is swallowed so logging never changes a license result.
     */
    private static void log(String msg)
    {
        if (DEBUG)
        {
            try{
                synchronized(lock){
                    BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(DEBUG_LOG, true)));

                    out.write("LicenseManager Debug : " +msg+ System.getProperty("line.separator"));
                    out.close();
                }
            }
            catch(Exception e){
            }
        }
    }

}
