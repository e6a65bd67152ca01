/*
 * Loads license slips through a SanctLicenseManager, merges per-feature values from one base
 * product and any plugin products into a list of LicenseAttribute objects, and answers feature and
 * metadata queries from that list. init creates the shared collections and runs sanctuaryInit
 * once. sanctuaryInit relies on getSanctuary, which reads license.ini to choose user or node
 * locking, builds the manager and derives licenseName from the local address and session id.
 * Queries call checkLicense the first time each attribute is read; it either verifies a locally
 * checked product or checks out a networked license kept in licenseSet. Every field is static, so
 * all instances share one initialisation, one timer and one Notifier for listener events.
 */
package com.borland.enterprise.license.bes;

import com.borland.enterprise.license.LicenseConstants;
import com.borland.enterprise.license.LicenseEvent;
import com.borland.enterprise.license.LicenseException;
import com.borland.enterprise.license.LicenseHandler;
import com.borland.enterprise.license.LicenseInfo;
import com.borland.enterprise.license.LicenseWarningEvent;
import com.borland.enterprise.license.util.Debuger;
import com.borland.enterprise.license.util.Notifier;
import com.borland.enterprise.license.util.Util;
import com.borland.sanctuary.c4.EventHandler;
import com.borland.sanctuary.c4.NetworkedLicense;
import com.borland.sanctuary.c4.Product;
import com.borland.sanctuary.c4.SanctException;
import com.borland.sanctuary.c4.SanctFactory;
import com.borland.sanctuary.c4.SanctLicenseManager;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Timer;

public class LicenseHandlerImpl extends Debuger implements LicenseHandler
{
    /**
     * Set at the end of init only when sanctuaryInit returns normally, so a failing init leaves it
     * false and the next call recreates the collections and tries again.
     */
    private static boolean _INIT=false;
    /**
     * Set as the last step of sanctuaryInit, after features are merged and the event handler
     * exists.
     */
    private static boolean _SANCTUARY_INIT=false;
    /**
     * True when license.ini declares LICENSE_MODE USER. getSanctuary resets it to false on each
     * call; it then selects user-locked or node-locked manager initialisation and decides whether
     * checked-out licenses get a co-user name.
     */
    static boolean m_userLock=false;
    public static final String LIC_FILE="borland.lic";
    public static final String LICENSE_INI="license.ini";
    public static final String LICENSE_MODE_PROP="LICENSE_MODE";
    public static final String LICENSE_MODE_USER="USER";
    public static final String LICENSE_MODE_NODE="NODE";
    private static final String INFO_TYPE = "infoType"; //Label of product custom attribute
    private static final String INFO_TYPE_BASE = "0"; //infoType value of the base license
    /**
     * Flag strings a caller may pass to isFeatureLicensed, getMetaInfo and register; each of those
     * methods returns early for these codes without consulting loaded licenses.
     */
    private static final String CODE_ORB = "LICVB";
    private static final String CODE_ORBSEC="LICVBSEC";
    private static final String CODE_ORBSEC1 = "LICVBLICSEC";
    private static final String CODE_SEC="LICSEC";
    private static final int STOP_EVENT_LOOP=1;
    //file system options
    public static final String BES_LIC_DIR = "borland.enterprise.licenseDir";
    /**
     * System property names read by validateDirs, init and scheduleTrialEvent; of the directory
     * properties only BES_LIC_DIR is required.
     */
    public static final String BES_LIC_DOC_DIR = "borland.enterprise.licenseDocDir";
    public static final String BES_LIC_TRIAL_DEBUG = "borland.enterprise.licenseTrialDebug";
    public static final String BES_LIC_GRACE =  "borland.enterprise.licenseGracePeriod";
    public static final String BES_LIC_DEFAULT_DIR = "borland.enterprise.licenseDefaultDir";
    public static final String BES_LIC_KEY = "borland.enterprise.licenseKey";
    public static final String VBE_ADM = "vbroker.orb.admDir";

    //Merge type definition
    static final int MTYPE_OVERWRITE = 0;
    /**
     * Only OR and AND change boolean features and only MAX and MIN change numeric ones in
     * mergeFeatures; any other code falls to the default branch and keeps the value already held.
     */
    static final int MTYPE_OR = 1;
    static final int MTYPE_AND = 2;

    /**
     * MTYPE_ADD reaches the numeric default branch, so a feature tagged with it keeps its base
     * value.
     */
    static final int MTYPE_ADD = 10;
    static final int MTYPE_MAX = 11;
    static final int MTYPE_MIN = 12;

    //Feature Type definition
    static final int TYPE_BOOLEAN = 0;
    static final int TYPE_INT = 1;
    static final int TYPE_LONG = 2;

    /**
     * Starting value of each of the 51 features before the base product's attribute is read; index
     * 42 starts at -1, which the MIN rule and isDevelopment treat as unset.
     */
    static final long[] FEATURE_DEFAULT
        = new long []{
        0,0,0, //0-2
        0,0,0, //3-5
        0,0,0, //6-8
        0,0,0, //9-11
        0,0,0, //12-14
        0,0,0, //15-17
        0,0,0, //18-20
        0,0,0, //21-23
        0,0,0, //24-26
        0,0,0, //27-29
        0,0,0, //30-32
        0,0,0, //33-35
        0,0,0, //36-38
        0,0,0, //39-41
        -1,0,0, //42-44
        0,0,0, //45-47
        0,0,0 //48-50
        };

    //zero-based, default is MTYPE_OR
    static final int[] FEATURE_MERGE_TYPES
        = new int []{
        MTYPE_OR,MTYPE_OR,MTYPE_OR, //0-2
        MTYPE_OR,MTYPE_OR,MTYPE_OR, //3-5
        MTYPE_OR,MTYPE_OR,MTYPE_OR, //6-8
        MTYPE_OR,MTYPE_OR,MTYPE_OR, //9-11
        MTYPE_OR,MTYPE_OR,MTYPE_OR, //12-14
        MTYPE_OR,MTYPE_OR,MTYPE_OR, //15-17
        MTYPE_OR,MTYPE_OR,MTYPE_OR, //18-20
        MTYPE_OR,MTYPE_OR,MTYPE_OR, //21-23
        MTYPE_OR,MTYPE_OR,MTYPE_OR, //24-26
        MTYPE_OR,MTYPE_OR,MTYPE_OR, //27-29
        MTYPE_OR,MTYPE_OR,MTYPE_OR, //30-32
        MTYPE_OR,MTYPE_OR,MTYPE_OR, //33-35
        MTYPE_OR,MTYPE_MAX,MTYPE_MAX, //36-38
        MTYPE_MAX,MTYPE_MAX,MTYPE_MAX, //39-41
        MTYPE_MIN,MTYPE_OR,MTYPE_OR, //42-44
        MTYPE_OR,MTYPE_OR,MTYPE_OR, //45-47
        MTYPE_OR,MTYPE_OR,MTYPE_OR //48-50
    };

    /**
    * type of each feature, indexed by feature id
    */
    public static final int[] FEATURE_TYPES=new int[]{
        TYPE_BOOLEAN,TYPE_BOOLEAN,TYPE_BOOLEAN, //0-2
        TYPE_BOOLEAN,TYPE_BOOLEAN,TYPE_BOOLEAN, //3-5
        TYPE_BOOLEAN,TYPE_BOOLEAN,TYPE_BOOLEAN, //6-8
        TYPE_BOOLEAN,TYPE_BOOLEAN,TYPE_BOOLEAN, //9-11
        TYPE_BOOLEAN,TYPE_BOOLEAN,TYPE_BOOLEAN, //12-14
        TYPE_BOOLEAN,TYPE_BOOLEAN,TYPE_BOOLEAN, //15-17
        TYPE_BOOLEAN,TYPE_BOOLEAN,TYPE_BOOLEAN, //18-20
        TYPE_BOOLEAN,TYPE_BOOLEAN,TYPE_BOOLEAN, //21-23
        TYPE_BOOLEAN,TYPE_BOOLEAN,TYPE_BOOLEAN, //24-26
        TYPE_BOOLEAN,TYPE_BOOLEAN,TYPE_BOOLEAN, //27-29
        TYPE_BOOLEAN,TYPE_BOOLEAN,TYPE_BOOLEAN, //30-32
        TYPE_BOOLEAN,TYPE_BOOLEAN,TYPE_BOOLEAN, //33-35
        TYPE_BOOLEAN,TYPE_LONG,TYPE_LONG, //36-38
        TYPE_LONG,TYPE_LONG,TYPE_LONG,//39-41
        TYPE_LONG, TYPE_BOOLEAN, TYPE_BOOLEAN, //42-44
        TYPE_BOOLEAN,TYPE_BOOLEAN,TYPE_BOOLEAN, //45-47
        TYPE_BOOLEAN,TYPE_BOOLEAN,TYPE_BOOLEAN //48-50
        };

    /**
     * Guards the create-and-check-out step in checkLicense so two threads cannot both create a
     * networked license for the same product.
     */
    private static final Object lock=new Object();
    /**
     * Local host address, or localhost if the lookup fails; getSanctuary uses it as the prefix of
     * licenseName.
     */
    private static String myAddress;
    private static String SANCTUARY_LIB="sanctuary.jar";
    private static SanctLicenseManager slipManager;
    /**
     * The single enabled product whose infoType is 0; stays null when only plugin products are
     * present.
     */
    private static Product baseInfo;
    private static File infoDir;
    private static File rootDir;
    private static File defaultDir;
    private static String infoDirs;
    private static String rootDirs;
    private static String defaultDirs;
    private static ArrayList pluginInfoSet;
    /**
     * Filled by mergeFeatures in index order, so attributeSet.get(n) is feature n for n from 0 to
     * 50.
     */
    private static ArrayList attributeSet;	//contains LicenseAttribute objects.
    /**
     * Networked licenses that checked out with status 0, keyed by their Product; checkLicense
     * skips products already present, and shutdown checks all of them in.
     */
    private static HashMap licenseSet;
    private static java.util.ArrayList skuDescriptionSet;
    private static LicenseInfo licenseInfo;
    /**
     * Smallest days-left over trial or term products; Integer.MAX_VALUE means none was found, and
     * then licenseInfo.daysLeft is left unset.
     */
    private static int daysLeft;

    private static Notifier notifier;


    /**
     * Daemon timer, so scheduled license events do not keep the JVM alive.
     */
    private static Timer timer;

    private static EventHandler handler;
    private static int duration=1000;


    /**
     * Starts as the BES_LIC_KEY property and is replaced by address-session text each time
     * getSanctuary succeeds.
     */
    private static String licenseName=System.getProperty(BES_LIC_KEY);

    /**
     * Custom-attribute label for a product's grace period; the default is 24*60*60*1000 = 86400000
     * unless BES_LIC_GRACE overrides it in init.
     */
    private static final String gracePeriod="rmtm";
    private static String defaultGracePeriod=Long.toString(24*60*60*1000);
    /**
     * Ensures scheduleTrialEvent queues its timer task only once per JVM.
     */
    static boolean isTrialScheduled=false;

    private static final int[] ENABEL_FEATURE_LIST=new int[]{36,24,14,49,48};


    /**
     * Returns at once after the first success. Because _INIT is set last, an exception from
     * sanctuaryInit leaves the handler uninitialised, and the next call recreates the collections,
     * timer and notifier.
     */
    public synchronized  void init() throws LicenseException{

        if (_INIT) return ;
        pluginInfoSet=new java.util.ArrayList();
        attributeSet=new java.util.ArrayList();
        licenseSet=new   java.util.HashMap();
        skuDescriptionSet=new java.util.ArrayList();
        licenseInfo=new  LicenseInfo();
        daysLeft=Integer.MAX_VALUE;
        timer=new Timer(true);
        notifier=new Notifier();
        myAddress="localhost";

        // The property text replaces the one-day default unchanged and is later stored as the
        // grace attribute of products that lack one.
        if ((System.getProperty(this.BES_LIC_GRACE))!=null) defaultGracePeriod=System.getProperty(this.BES_LIC_GRACE) ;
        // A failed host lookup is ignored and leaves localhost as the address.
        try{
            InetAddress ip=InetAddress.getLocalHost();
            myAddress=ip.getHostAddress();
        }catch(Exception e){
        }

        sanctuaryInit();
        _INIT=true;

    }
    /**
     * Initialises on demand so the returned LicenseInfo already holds the merged details, sku
     * labels and days left.
     */
    public LicenseInfo getLicenseInfo()  throws LicenseException{
        init();
        return licenseInfo;
    }

    /**
     * Answers boolean features in stages. Features 44 and 31 are always granted, and the flag
     * codes grant fixed features before any license is loaded. Otherwise the merged attribute is
     * read, its source product is checked once, and its value is returned. For example, flag
     * LICVBSEC with feature 36 returns true immediately, while a null flag with feature 36 goes
     * through attributeSet.get(36).
     */
    public boolean isFeatureLicensed(int feature,Object flag)
    throws LicenseException {
        Debuger.log("isFeatureLicensed is called : feature="+feature+" flag="+flag);
        Debuger.log(Util.staceTraceToString(new Exception("LM stack tracer : isFeatureLicensed")));
        String cde;
        if (feature==44 || feature==31){
            return true;
        }
        if (flag!=null){
            cde=(String)flag;
            if (cde!=null){
                if (cde.equals(CODE_ORB)){
                    if (feature==43 || feature==30){
                        return true;
                    }
                }
                else if (cde.equals(CODE_ORBSEC) || cde.equals(CODE_ORBSEC1) ){
                    if (feature==43 || feature==30 || feature==36){
                        return true;
                    }
                }
                else if (cde.equals(CODE_SEC)){
                    if (feature==36){
                        return true;
                    }
                }
            }
        }
        if(_INIT && !_SANCTUARY_INIT && feature==36){
            return true;
        }
        try{
            init();
        }catch(LicenseException e){
            if(_INIT && !_SANCTUARY_INIT && feature==36)
                return true;
            throw e;
        }

        if (!isProductLicensed()) return false;

        LicenseAttribute la=null;
        try{
            // An index outside the merged list, such as -1 or 51, raises
            // IndexOutOfBoundsException, which is reported as error 2.
            la=(LicenseAttribute)attributeSet.get(feature);
        }catch (Exception e){
            Debuger.log("isFeatureLicensed get LicenseAtrribute failure: "+e.toString());
            throw new LicenseException(2,
                                        LicenseHandlerException.FEATURE_NOT_DEFINED);
        }
        // Only TYPE_BOOLEAN features pass this check. Feature 37 is TYPE_LONG, so it raises error
        // 13 here and must be read through getMetaInfo.
        if (!la.isBoolean()){
            Debuger.log("isFeatureLicensed get LicenseAtrribute type is not boolean");
            throw new LicenseException(13,
                                        LicenseHandlerException.WRONG_FEATURE_TYPE_BOOLEAN);
        }
        // checkLicense runs against the product that supplied the merged value; if it throws,
        // setChecked is skipped and the next query checks again.
        if (!la.isChecked()) {
            checkLicense(la.getInfo());
            la.setChecked();
        }
        return la.getBooleanValue();
    }

    /**
     * Returns true whenever init succeeds; an init failure propagates as its LicenseException.
     */
    public boolean isProductLicensed() throws LicenseException {

        init();
        return true;
    }

    /**
     * Numeric counterpart of isFeatureLicensed. Any of the four flag codes returns -1 without
     * loading licenses; otherwise the merged value for index meta is returned after its product is
     * checked once.
     */
    public long getMetaInfo(int meta,Object flag) throws LicenseException
    {
    	Debuger.log("getMetaInfo is called : meta="+meta+" flag="+flag);
        Debuger.log(Util.staceTraceToString(new Exception("LM stack tracer")));

        String cde;
        if (flag!=null){
            cde=(String)flag;
            if (cde!=null){
                if (cde.equals(CODE_ORB) || cde.equals(CODE_ORBSEC) || cde.equals(CODE_ORBSEC1) || cde.equals(CODE_SEC)){
                    return -1;
                }
            }
        }
        if (!isProductLicensed()){
            throw new LicenseException(4,
                                        LicenseHandlerException.FEATURE_NOT_LICENSED);
        }
        LicenseAttribute la=null;
        try{
            la=(LicenseAttribute)attributeSet.get(meta);
        }catch (Exception e){
            Debuger.log("getMetaInfo get LicenseAtrribute failure: "+e.toString());
            throw new LicenseException(2,
                                        LicenseHandlerException.FEATURE_NOT_DEFINED);
        }
        // Accepts TYPE_INT or TYPE_LONG attributes, which in FEATURE_TYPES are indices 37 to 42.
        if (!la.isLong() && !la.isInt()){
            Debuger.log("isFeatureLicensed get LicenseAtrribute type is not long");
            throw new LicenseException(15,
                                       LicenseHandlerException.WRONG_FEATURE_TYPE);
        }
        if (!la.isChecked()) {
            checkLicense(la.getInfo());
            la.setChecked();
        }
        return la.getLongValue();
    }

    /**
     * Any lookup failure, such as an index past the end of FEATURE_DESCRIPTIONS, becomes error 2.
     * mergeFeatures uses this method to key licenseInfo.licenseDetails.
     */
    public String getMetaDescription(int meta)
    throws LicenseException{
        String ret = null;
        try{
            ret= LicenseConstants.FEATURE_DESCRIPTIONS[meta];
        }catch (Exception e){
            throw new LicenseException(2,LicenseHandlerException.FEATURE_NOT_DEFINED);
        }       
        return ret;
    }

    /**
     * Must follow init, which creates notifier and licenseSet. Removes all listeners, checks in
     * every held networked license from an array snapshot, and then starts an empty licenseSet.
     */
    public void shutdown(){
        notifier.removeAllListeners();
        java.util.Collection set=licenseSet.values();
        NetworkedLicense[] lics=new NetworkedLicense[set.size()];
        lics=(NetworkedLicense[])set.toArray(lics);
        for(int i=0;i<lics.length;i++){
            lics[i].checkin();
        }
        licenseSet=new  java.util.HashMap();
    }

    /**
     * Calls borrow(0) on every held networked license and ignores failures per license; licenseSet
     * keeps all of them.
     */
    public void release(){
        java.util.Collection set=licenseSet.values();
        NetworkedLicense[] lics=new NetworkedLicense[set.size()];
        lics=(NetworkedLicense[])set.toArray(lics);
        for(int i=0;i<lics.length;i++){
            try{
                lics[i].borrow(0);
            }catch(Exception e){

            }
        }
    }


    /**
     * Listeners registered with one of the four codes are not added. Otherwise init is attempted
     * with any failure ignored; notifier is created before sanctuaryInit runs, so the listener is
     * added even if license loading failed.
     */
    public void register(com.borland.enterprise.license.LicenseListener l,Object flag){
        String code;
        if (flag!=null){
            code=(String)flag;
            if (flag!=null){
                if (code.equals(CODE_ORB) || code.equals(CODE_SEC) || code.equals(CODE_ORBSEC) || code.equals(CODE_ORBSEC1)){
                    return;
                }
            }
        }
        try{
            init();
        }catch(Exception e){
        }
        notifier.addListener(l);
    }

    public void unregister(com.borland.enterprise.license.LicenseListener l){
        if (l!=null && notifier !=null){
            notifier.removeListener(l);        }
    }
    /**
     * Cached on the first call of findJarPath.
     */
    static Class sanctLicenseManagerClass;
    /**
     * Builds the class path for SanctFactory. The first candidate is sanctuary.jar in the
     * directory that loaded SanctLicenseManager, added without checking that it exists. If that
     * step throws, the fallback is defaultDir's parent plus /lib/sanctuary.jar, used only if the
     * file exists; /opt/x/license gives /opt/x/lib/sanctuary.jar. If neither yields a path, the
     * array is empty.
     */
    public static URL[] findJarPath(File defaultDir){
        URL[] ret = new URL[0];
        ArrayList urls = new ArrayList();
        try{
            URL url = Util.getLoadingLocation((sanctLicenseManagerClass != null)
                                                        ? sanctLicenseManagerClass
                                                        : (sanctLicenseManagerClass = classForName("com.borland.sanctuary.c4.SanctLicenseManager")));
            // getParent drops the file name from the loading location, so the jar is looked for in
            // the same directory.
            String sanctPath=(new File(url.getFile())).getParent()+"/"+SANCTUARY_LIB;
            url = (new File(sanctPath)).toURL();
            urls.add(url);
        }catch(Throwable t){
        }

        if(urls.size()<1){
            String sanctPath=defaultDir.getParent()+"/lib/sanctuary.jar";
            if((new File(sanctPath)).exists()){
                try{
                    urls.add((new File(sanctPath)).toURL());
                }catch(Throwable t){
                }
            }
        }

        ret=(URL[]) urls.toArray(new URL[urls.size()]);


        if(Debuger.DEBUG){
            for(int i=0;i<ret.length;i++){
                Debuger.log("get sanctaury classpath "+i+" = "+ret[i]);
            }
        }

        return ret;
    }
    /**
     * Keeps enabled products with id 5006 and an infoType attribute. infoType 0 becomes baseInfo,
     * with at most one allowed, and other values become plugins. It then fills in missing grace
     * periods, rejects a mix of development and deployment products, and merges features. Finally
     * it publishes sku labels and days left, schedules the periodic task from feature 42, and
     * creates the event handler. It throws on a null product list, on no usable product, or on any
     * rule violation.
     */
    private void sanctuaryInit() throws LicenseException {
        if(_SANCTUARY_INIT)return ;

        int product_id=5006;
        int baseInfoNum=0;

        slipManager=getSanctuary();

        Product[] productInfos=slipManager.getProductInfoSet();
        if(productInfos==null) {
            Debuger.log("get null OrderedProductInfo[] from SlipManager (throw license exception)."
            +Util.staceTraceToString(new Exception("LM stack")));
            throw new LicenseException(1,
                            LicenseHandlerException.INIT_FAILURE);
        }
        for(int i=0;i<productInfos.length;i++){
            if(productInfos[i].getProductId()==product_id){
                String infoTemp=(productInfos[i].getCustomAttributeValue(INFO_TYPE));
                if(infoTemp==null){
                    Debuger.log("Find a bad license ignore.");
                    continue;
                }
                if(!productInfos[i].isEnabled()){
                    Debuger.log("Find a diabled key "+productInfos[i].getProductIdLabel()+" - "+productInfos[i].getSkuLabel());
                    continue;
                }
                // A second base product is rejected with error 12 instead of being merged.
                if(INFO_TYPE_BASE.equals(infoTemp)){
                    baseInfoNum++;
                    if(baseInfoNum>1) {
                        Debuger.log("License file constains non-compatible infotype license , use license tool to re-config license.");
                        throw new LicenseException(12,
                            LicenseHandlerException.INFOTYPE_NONCOMPATIBLE_LICENSE);
                    }
                    // The Product is fetched again from the manager by product and sku id rather
                    // than taken from the scanned array.
                    baseInfo=slipManager.getProductInfo(productInfos[i].getProductId(),productInfos[i].getSkuId());
                    licenseInfo.productDescription=baseInfo.getProductIdLabel();
                }else{
                    pluginInfoSet.add(slipManager.getProductInfo(productInfos[i].getProductId(),productInfos[i].getSkuId()));
                }
                // Labels are recorded for base and plugin products alike, in scan order. daysLeft
                // then keeps the minimum over trial or term products, so terms with 30 and 12 days
                // leave 12.
                skuDescriptionSet.add(productInfos[i].getSkuLabel());
                //collect daysLeft
                daysLeft=((productInfos[i].isTrial()||productInfos[i].isTerm()) &&
                        (daysLeft>productInfos[i].getDaysLeft()))?
                        productInfos[i].getDaysLeft():daysLeft;
            }
        }
        // Error 6 is raised when no product passed the filters above.
        if(pluginInfoSet.size()<1 && baseInfo==null){
            Debuger.log("get null OrderedProductInfo[] from SlipManager (throw license exception)."+Util.staceTraceToString(new Exception("LM Stack")));
            throw new LicenseException(6,
                                        LicenseHandlerException.MISSING_LICENSE);
        }

        // fill in the default grace period where missing; all licenses must share the same development flag
        Product previous_info=baseInfo;
        // A missing or 0 grace attribute is replaced by defaultGracePeriod; the same happens for
        // each plugin below.
        if(baseInfo!=null){
            String gp_base=(String)baseInfo.getCustomAttributeValue(gracePeriod);
            if(gp_base==null || gp_base.equals("0"))
                baseInfo.setCustomAttribute(gracePeriod,defaultGracePeriod);
        }
        // previous_info starts as baseInfo, or as the first plugin when there is no base. Each
        // plugin is compared with the product before it, so all products must share one
        // development flag, or error 11 is raised.
        for(int i=0;i<pluginInfoSet.size();i++){
            Product info=(Product)pluginInfoSet.get(i);
            if(previous_info==null) previous_info=info;
            String gp=(String)info.getCustomAttributeValue(gracePeriod);
            if(gp==null || gp.equals("0"))
                info.setCustomAttribute(gracePeriod,defaultGracePeriod);
            if(isDevelopment(info)!=isDevelopment(previous_info)){
                Debuger.log("License file constains both development and deployment license, use license tool to re-config license.");
                throw new LicenseException(11,
                    LicenseHandlerException.SKU_NONCOMPATIBLE_LICENSE);
            }
            previous_info=info;
        }
        mergeFeatures();
        licenseInfo.skuDescription=(String[])skuDescriptionSet.toArray(new String[skuDescriptionSet.size()]);
        // The sentinel Integer.MAX_VALUE means no trial or term product was seen, and
        // licenseInfo.daysLeft stays unset.
        if(daysLeft!=Integer.MAX_VALUE)
            licenseInfo.daysLeft=new Integer(daysLeft);

        try{
            // When feature 42 is above -1 it is treated as minutes. For example, 30 runs
            // LicenseHandlerImplClosure every 30*60*1000 = 1800000 ms, with the first run after
            // the same delay. Failures here are only logged, so initialisation still completes.
            Object obj=attributeSet.get(42);
            if(obj!=null){
                LicenseAttribute la=(LicenseAttribute)obj;
                long min=la.getLongValue();
                if(min>-1){
                    timer.scheduleAtFixedRate(new LicenseHandlerImplClosure(this),min*60*1000,min*60*1000);
                }
            }
        }catch(Exception e){
                Debuger.log(new StringBuffer().append("Internal error when firing dev term event: ").append(Util.staceTraceToString(e)).toString());
        }

        // Created last; checkLicense passes it to createLicense for networked licenses.
        handler=new BesEventHandler(slipManager,this);
        _SANCTUARY_INIT=true;
    }
    /**
     * getSanctuary is called for its effects on the static directory, lock and name fields, and
     * its LicenseException propagates. A throw-away instance then initialises and queries all 51
     * features, so every source product is checked and networked licenses are checked out. Later
     * errors are swallowed, and the shared slipManager is returned, which is null if sanctuaryInit
     * never succeeded.
     */
    public static SanctLicenseManager getSlipManager()
    throws LicenseException
    {
        LicenseHandlerImpl lm = new LicenseHandlerImpl();
        getSanctuary();
        try{
            lm.init();
            for(int i=0;i<51;i++){
                try{
                    lm.isFeatureLicensed(i,null);
                }catch(Exception e){

                }
            }
        }catch(Exception e){
        }
        return slipManager;
    }
    /**
     * Same warm-up as getSlipManager, except that init errors propagate; release then borrows
     * every checked-out license.
     */
    public static void releaseDistributedLicense()
        throws LicenseException
    {
        LicenseHandlerImpl lm = new LicenseHandlerImpl();
        getSanctuary();
        lm.init();
        for(int i=0;i<51;i++){
             try{
                 lm.isFeatureLicensed(i,null);
             }catch(Exception e){

             }
        }
        lm.release();
    }
    /**
     * The license dir is required and raises error 20 if missing. The default dir falls back to
     * the absolute license dir plus /license, and the doc dir falls back to the default dir, so
     * licenseDir /srv/lic gives /srv/lic/license for both. license.ini must exist in the license
     * dir, or error 23 is raised.
     */
    public static void validateDirs()
    throws LicenseException{
        infoDirs=System.getProperty(BES_LIC_DIR);
        rootDirs=System.getProperty(BES_LIC_DOC_DIR);

        defaultDirs=System.getProperty(BES_LIC_DEFAULT_DIR);

        if (infoDirs==null){
            throw new LicenseException(20,
                                        LicenseHandlerException.SYSPROP_MISSING);
        }
        if(defaultDirs==null) defaultDirs=new StringBuffer().append(new File(infoDirs).getAbsolutePath()).append(File.separator).append("license").toString();
        if(rootDirs==null) rootDirs=defaultDirs;
        if (!(new File(new StringBuffer().append(infoDirs).append("/").append(LICENSE_INI).toString())).exists()) {
            Debuger.log("Error in checking license ini (license ini is missing)");
            throw new LicenseException(23,
                                        LicenseHandlerException.LICENSE_INI_CORRUPTED);
        }
    }
    public static String getInfoDir(){
        return infoDirs;
    }
    public static String getRootDirs(){
        return rootDirs;
    }
    public static String getDefaultDirs(){
        return defaultDirs;
    }
    /**
     * Validates directories and reads LICENSE_MODE from license.ini. It then creates a manager
     * through SanctFactory and calls init with a null info dir and 1 in user mode, or with infoDir
     * and 5 in node mode. Finally it loads the manager and rebuilds licenseName.
     */
    public static  SanctLicenseManager getSanctuary()
    throws LicenseException
    {
        m_userLock=false;
        validateDirs();

        try{
            try{
                Properties prop=new Properties();
                prop.load(new FileInputStream(new StringBuffer().append(infoDirs).append("/").append(LICENSE_INI).toString()));
                String mode=prop.getProperty(LICENSE_MODE_PROP);
                // A missing LICENSE_MODE makes mode null, and the NullPointerException is caught
                // below as error 23, as is an unreadable file or the exception thrown here.
                if(!mode.equals(LICENSE_MODE_USER) && !mode.equals(LICENSE_MODE_NODE)){
                    Debuger.log(new StringBuffer().append("Error in checking license ini (value is wrong) LICENSE_MODE = ").append(mode).toString());
                    throw new LicenseException(23,
                                                LicenseHandlerException.LICENSE_INI_CORRUPTED);
                }
                if(mode.equals(LICENSE_MODE_USER))
                    m_userLock=true;
                else m_userLock=false;
                Debuger.log(new StringBuffer().append("User Lock is set to ").append(m_userLock).toString());
            }catch(Exception ex){
                Debuger.log("Exception in checking license ini (throw license exception)");
                throw new LicenseException(23,
                                            LicenseHandlerException.LICENSE_INI_CORRUPTED);
            }
            // In user mode infoDir is not reassigned, and the manager's init receives null in its
            // place.
            if(infoDirs!=null && !m_userLock) infoDir=new File(infoDirs);
            if(rootDirs!=null)  rootDir=new File(rootDirs);
            if(defaultDirs!=null)  defaultDir=new File(defaultDirs);

            SanctLicenseManager _slipManager=null;
            try{
                // Any failure creating the factory or manager, including a missing jar, is
                // rewrapped as SanctException so the outer handler reports it as error 24 with the
                // message.
                SanctFactory sactFactory=new SanctFactory(findJarPath(defaultDir));
                _slipManager=sactFactory.newLicenseManagerInstance();
            }catch(Throwable t){
                throw new SanctException(t.toString());
            }

            if(m_userLock){
                _slipManager.init(null,rootDir,defaultDir,1);
            }else{
                _slipManager.init(infoDir,rootDir,defaultDir,5);
            }
            _slipManager.load();
            // The session id becomes at least six hex digits, left-padded with zeros: 255 gives ff
            // and then 0000ff, so licenseName reads address-0000ff. If getSessionId throws, the
            // literal fallback is kept.
            String sid="ffffff";
            try{
                sid=Integer.toHexString(_slipManager.getSessionId());
            }catch(Exception e){}

            int sidLength=sid.length();
            for(int i=sidLength;i<6;i++)
                sid=new StringBuffer().append("0").append(sid).toString();

            licenseName=new StringBuffer().append(myAddress).append("-").append(sid).toString();
            return _slipManager;
        }catch(SanctException se){
            String message=se.getMessage();
            if(message==null || message.equals("")) message=se.toString();
            Debuger.log(new StringBuffer().append("Exception in loading SlipManager (throw license exception): ").append(Util.staceTraceToString(se)).toString());
            throw new LicenseException(24, new StringBuffer().append(LicenseHandlerException.SANCT_INIT).append(message).toString());
        }
    }
    /**
     * In user-locked mode this returns the OS user name; in node mode it returns licenseName.
     * isUserLocked has already run init, so the second init returns at once.
     */
    public static String getAccountName()
    throws LicenseException
    {
        if(isUserLocked()){
            return System.getProperty("user.name");
        }
        LicenseHandlerImpl impl = new LicenseHandlerImpl();
        impl.init();
        return licenseName;
    }

    /**
     * A fresh instance runs init so m_userLock reflects license.ini; because all state is static,
     * licenses are loaded only once.
     */
    public static boolean isUserLocked()
    throws LicenseException
    {
        LicenseHandlerImpl impl = new LicenseHandlerImpl();
        impl.init();
        return m_userLock;
    }

    /**
     * Products with server type -1 are checked locally. Inactive ones fail with error 10, or with
     * 22 when a trial or term has no days left. Active trial or term products with days remaining
     * queue a warning and schedule the expiry task. Any other server type goes through networked
     * checkout under lock.
     */
    private void checkLicense(Product productInfo) throws LicenseException
    {
        if(productInfo.getLserverType()==-1){
            if(!slipManager.isActive(productInfo)){
                // For example, an inactive term with 0 days left gives 22, and an inactive
                // permanent product or a trial with 5 days left gives 10.
                if((!productInfo.isTrial()&&!productInfo.isTerm()) || productInfo.getDaysLeft()>0)
                    throw new LicenseException(10,LicenseHandlerException.FILE_LICENSE_NONACTIVATE);
                else throw new LicenseException(22,LicenseHandlerException.TERM_EXPIRED);
            }
            if((productInfo.isTrial()||productInfo.isTerm()) && productInfo.getDaysLeft() >=0){
                LicenseEvent event = new LicenseWarningEvent(
                                   18,
                                   new java.text.MessageFormat(LicenseHandlerException.EVENT_WARNING_TERMED).format(
                                           new String[]{String.valueOf(daysLeft)})
                                   );
                notifyListeners(event);
                scheduleTrialEvent(productInfo.getDaysLeft());
            }
        }else{
            synchronized(lock){
                if(!licenseSet.containsKey(productInfo)){
                    NetworkedLicense license=null;
                    int status;
                    //create a license & checkout
                    license = slipManager.createLicense(productInfo,handler,(productInfo.getBorrowedMillisLeft()>0));
                    if(license==null){
                        status=10;
                    }else{
                        // In node mode the co-user name is licenseName, which identifies this
                        // process by address and session id.
                        if(!m_userLock)
                            license.setCoUserName(licenseName);
                        status=license.checkout();
                        if(status==0){
                            licenseSet.put(productInfo,license);
                        }
                    }
                    int connStatus=productInfo.getLserverStatus();
                    // A failed checkout is fatal only when the server status is 1, creation
                    // failed, or no borrowed time remains. For example, status 3 with server
                    // status 2 and 1000 ms borrowed gives no exception; the product is not stored,
                    // so another attribute of it tries checkout again.
                    if((connStatus==1 || license==null || productInfo.getBorrowedMillisLeft()<=0) && (status!=0)){
                        if(license==null)
                            throw new LicenseException(25,
                                new StringBuffer().append(LicenseHandlerException.SANCT_RUNTIME_INTERNAL).append("Internal Error").toString());
                        else throw new LicenseException(26,
                              new StringBuffer().append(LicenseHandlerException.SANCT_RUNTIME_LIC).append(license.getErrorMessage()).toString());
                    }else{
                        try{
                            // The license is attached to the product only when the server status
                            // is 1, and failures in doing so are ignored.
                            if(connStatus==1 && license!=null)
                                productInfo.setLicense(license);
                        }catch(Exception e){
                        }
                    }
                }
            }
        }
    }
    /**
     * A product counts as development when its attribute 42 parses to a value above -1, and a
     * missing attribute means it does not. A non-numeric value throws NumberFormatException.
     */
    static boolean isDevelopment(Product info){
        String obj=(String)info.getCustomAttributeValue(String.valueOf(42));
        if(obj!=null){
            long value=Long.parseLong(obj);
            if(value>-1) return true;
        }
        return false;
    }
    /**
     * For each feature 0 to 50 it starts from FEATURE_DEFAULT and takes the base product's value
     * if present. It then folds in each plugin by the feature's type and merge rule, remembering
     * which product supplied the winning value. Each result is appended to attributeSet in index
     * order and recorded in licenseDetails under its description. Any parse or lookup error
     * becomes error 9.
     */
    private  void mergeFeatures()
    throws LicenseException {
        //Merge Rule is in Feature Merge Type array
        try{
            boolean containsTimer=false;
            for (int i=0;i<51;i++){
                String featureName=String.valueOf(i);
                int featureType=FEATURE_TYPES[i];
                int featureMergeType=FEATURE_MERGE_TYPES[i];

                // info defaults to baseInfo, or to the first plugin when there is no base, so
                // every attribute has a product for checkLicense even when no plugin value wins.
                Product info=baseInfo;

                long value=FEATURE_DEFAULT[i]; //default value depland on table.
                if(i==48){
                    containsTimer=true;
                }

                if(baseInfo!=null){
                    String obj=(String)baseInfo.getCustomAttributeValue(featureName);
                    if(obj!=null){
                        value=Long.parseLong(obj);
                    }
                }
                for(int j=0;j<pluginInfoSet.size();j++){
                    Product info_add=(Product)pluginInfoSet.get(j);
                    String _sValue=(String)info_add.getCustomAttributeValue(featureName);
                    if(info==null) info=info_add;
                    // Plugin values that are missing or empty are skipped.
                    if(_sValue!=null && _sValue.length()>0){
                        long value_add=Long.parseLong(_sValue);

                        if(featureType==TYPE_BOOLEAN){ //boolean
                            switch (featureMergeType){
                            // OR lets the first nonzero plugin value replace a zero; base 0 with
                            // plugins 0 then 1 gives 1, taken from the second plugin.
                            case MTYPE_OR:
                                if(value==0 && value_add!=0) {
                                    value=value_add;
                                    info=info_add;
                                }
                                break;
                            // AND lets the first zero plugin value replace a nonzero one; base 1
                            // with plugins 1 then 0 gives 0.
                            case MTYPE_AND:
                                if(value!=0 && value_add==0) {
                                    value=value_add;
                                    info=info_add;
                                }
                                break;
                            default: //OVERWRITE
                                //do nothing;
                            }
                        }else if (featureType==TYPE_INT
                                || featureType==TYPE_LONG){ //number
                           switch (featureMergeType){
                           // MAX treats -1 as unlimited: once the value is -1 it stays, and a
                           // plugin -1 replaces any finite value. For example, 10 then 25 gives
                           // 25, and 25 then -1 gives -1.
                           case MTYPE_MAX:
                                if((value!=-1) && (value_add>value || value_add==-1)) {
                                    value=value_add;
                                    info=info_add;
                                }
                                break;
                           // MIN treats -1 as unset: a current -1 is replaced by any plugin value,
                           // and otherwise a plugin -1 is ignored. For example, default -1 with
                           // plugins 60 then 30 gives 30.
                           case MTYPE_MIN:
                                if(((value_add!=-1) && value_add<value) || value==-1) {
                                    value=value_add;
                                    info=info_add;
                                }
                                break;
                             default: //OVERWRITE
                                //do nothing;
                           }
                        }
                    }
                }
                LicenseAttribute la=new LicenseAttribute(i,value,featureType,info);
                attributeSet.add(la);
                // A missing description raises error 2 in getMetaDescription, which the outer
                // catch turns into error 9.
                String featureDec=getMetaDescription(i);
                licenseInfo.licenseDetails.put(featureDec,
                        String.valueOf(value));
            }

            if(!containsTimer){
                for(int k=0;k<ENABEL_FEATURE_LIST.length;k++){
                    LicenseAttribute la=(LicenseAttribute)attributeSet.get(ENABEL_FEATURE_LIST[k]);
                    if(isDevelopment(la.getInfo()))continue;
                    la.setValue(1);
                    licenseInfo.licenseDetails.put(getMetaDescription(ENABEL_FEATURE_LIST[k]),
                            String.valueOf(1));
                }
            }
        }catch(Exception e){
            Debuger.log(new StringBuffer().append("Error MergeFeatures ").append(Util.staceTraceToString(e)).toString());
            throw new LicenseException(9,LicenseHandlerException.CORRUPTED_LICENSE);
        }
    }
    /**
     * Hands the event to the shared Notifier, which delivers it to registered listeners.
     */
    void notifyListeners(LicenseEvent event){
        notifier.addLicenseEvent(event);
    }

    /**
     * Queues LicenseHandlerImplClosure2 once per JVM. The delay is the product's days left in
     * milliseconds, so 3 days is 259200000 ms, or 2 minutes (120000 ms) when the trial-debug
     * property is set. The long literals keep the product from overflowing int, since 25 days
     * already exceeds Integer.MAX_VALUE.
     */
    private  void scheduleTrialEvent(int daysLeft){
        if(isTrialScheduled){
           return;
        }

        // delay until the trial period ends
        long scheduledTime=daysLeft*24L*60L*60L*1000L;
        if(System.getProperty(BES_LIC_TRIAL_DEBUG)!=null) scheduledTime=2*60*1000;

        timer.schedule(new LicenseHandlerImplClosure2(this),scheduledTime);
        isTrialScheduled=true;
    }
    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, which findJarPath's
     * catch of Throwable handles like any other failure.
     */
    static Class classForName(String className) {
		try {
			return Class.forName(className);
        } catch (ClassNotFoundException e) {
        	throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
}
