package com.borland.sanctuary.lm.mgr;

import com.borland.sanctuary.c4.EventHandler;
import com.borland.sanctuary.c4.LicensePackage;
import com.borland.sanctuary.c4.NetworkedLicense;
import com.borland.sanctuary.c4.Product;
import com.borland.sanctuary.c4.Registrant;
import com.borland.sanctuary.c4.SanctException;
import com.borland.sanctuary.c4.SanctLicenseManager;
import com.borland.sanctuary.c4.SerialNumber;
import com.borland.sanctuary.c4.Span;
import com.borland.sanctuary.el.LicenseFactory;
import com.borland.sanctuary.lm.wizard.InfoEditor;
import com.borland.sanctuary.lm.wizard.SanctuaryWizard;
import com.borland.sanctuary.lm.wizard.TextWizard;
import com.borland.sanctuary.lm.sui.wizard.Images;
import com.borland.sanctuary.lm.sui.wizard.WizardDialog;
import com.borland.sanctuary.lm.util.ContactRecord;
import com.borland.sanctuary.lm.util.Data;
import com.borland.sanctuary.lm.util.ExpressionEvaluator;
import com.borland.sanctuary.srs.v6.client.RegistrationClient;
import com.borland.sanctuary.srs.v6.common.KeyValue;
import com.borland.sanctuary.srs.v6.common.LicenseBase;
import com.borland.sanctuary.srs.v6.common.VersionTriple;
import com.borland.sanctuary.util.Duration;
import com.borland.sanctuary.util.FileLock;
import com.borland.sanctuary.util.FileLocker;
import com.borland.sanctuary.util.HostIdCollector;

import java.awt.Frame;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Random;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The SlipManager class is an implementation of the SlipManager2 and SanctLicenseManager
 * interfaces. In addition to the provided public methods for managing serial numbers,
 * licenses, and ProductInfo objects, this class exposes many additional utility methods
 * to manipulate License information.
 */
public class SlipManager implements SanctLicenseManager, SlipManager2
{
    private Vector licensePackages; // licensePackages that have been imported
    private Hashtable serials; // all serials that have been imported
    private HashMap productInfos; // all productInfos that can be used to check licenses
    private Properties packageProperties; // property file storage of license package titles

    private int sessionId; // sessionId for License Keys
    private int lockType; // locking type
    private String userName; // used to lock by user name
    private String hostKey; // used to lock by host
    private String nodeHostName; // used to explicitly lock by host

    // local, user information
    private Registrant userInfo;
    private File licenseFile; // license file
    private File dataDir; // license data directory
    private File defaultDir;
    private File rootDir; // license Root directory

    boolean dataDirReady; // true if dataDir has been made
    private FileLock fileLocker; // locks access to the dataDir
    private boolean strongFileLocking = false; // if true - retry file-based operations

    private Duration span = new Duration();
    private VersionTriple productKeys = new VersionTriple(); // reused lookup key for productInfos

    private static final int crcSeed = -403099198; // seed value for the checksum hash

    /**
     * default constructor - will NOT initialize, this will need to occur internally using init()
     */
    public SlipManager() {
    }

    /**
     * May be used when multiple processes want to access the same serial numbers.
     * If set, the file lock is made persistent.
     *
     * @param strong a boolean value that determines if strong file locking will occur.
     */
    public void useStrongFileLocking(boolean strong) {
        strongFileLocking = strong;
        if (fileLocker != null) {
            fileLocker.setPersistent(strong);
        }
    }

    /**
     * shared initialization between constructors
     *
     * @param dirData    a File object that determines where user-specific data will be stored
     * @param dirRoot    a File object that determines where machine-specific data is stored
     * @param dirDefault a File object where we will look to import license files from
     * @param iType      an int that determines what locking scheme we will use
     */
    public void init(File dirData, File dirRoot, File dirDefault, int iType) {
        dataDir = dirData;
        lockType = iType;

        initDirectories();
        setRootDir(dirRoot);
        setDefaultDir(dirDefault);
        userInfo = new UserInfo();
        licensePackages = new Vector();
        serials = new Hashtable();
        productInfos = new HashMap();
    }

    /**
     * constructor - will call init() internally
     *
     * @param dirData    a File object that determines where user-specific data will be stored
     * @param dirRoot    a File object that determines where machine-specific data is stored
     * @param dirDefault a File object where we will look to import license files from
     * @param iType      an int that determines what locking scheme we will use
     */
    public SlipManager(File dirData, File dirRoot, File dirDefault, int iType) {
        init(dirData, dirRoot, dirDefault, iType);
    }

    /**
     * alternate constructor that requires less information.
     * The user lock is the default locking scheme
     *
     * @param dirData    a File object that determines where user-specific data will be stored
     * @param dirRoot    a File object that determines where machine-specific data is stored
     * @param dirDefault a File object where we will look to import license files from
     */
    public SlipManager(File dirData, File dirRoot, File dirDefault) {
        this(dirData, dirRoot, dirDefault, 1);
    }

    /**
     * alternate constructor that will set the node override locking scheme.
     *
     * @param dirData    a File object that determines where user-specific data will be stored
     * @param dirRoot    a File object that determines where machine-specific data is stored
     * @param dirDefault a File object where we will look to import license files from
     * @param hkey       a String object that is used as the host key instead of the internal host locking
     * @throws SlipException if hkey is null or empty.
     */
    public SlipManager(File dirData, File dirRoot, File dirDefault, String hkey) throws SlipException {
        this(dirData, dirRoot, dirDefault, 6);
        setNodeHostName(hkey);
    }

    /**
     * loads the information from the license file, and imports data from other potentially relevant files in the
     * user home and default directories.
     *
     * @throws SanctException if there is a reading or locking error.
     */
    public synchronized void load()
            throws SanctException {
        try {
            fileLocker.acquire();
            if (fileLocker.isPersistent() && !fileLocker.isLocked()) {
                throw new SlipException(7021, new Object[]{fileLocker.getFile().getAbsolutePath()});
            }

            // the keys are reset, so that the ones from the file can be verified.
            userName = null;
            hostKey = null;
            read();

            // make sure we are in compliance with the locking scheme
            verifyLockState();
            importSlipFiles();
            removeExpiredProducts();
            loadPackageProperties();
            saveLicenseFile();
        } finally {
            fileLocker.release();
        }
    }

    /**
     * called after reading the file information.
     * If there is a locking error, a new sessionId will be generated.
     *
     * @throws SlipException if there is a locking error.
     */
    private void verifyLockState()
            throws SlipException {
        if (lockType == 1) {
            verifyUserLock();
        }
        if ((lockType == 2) || (lockType == 5) || (lockType == 6)) {
            verifyNodeLock();
        }
    }

    /**
     * ensures that the user locks are limited to the correct user.
     *
     * @throws SlipException if there is a locking error.
     */
    private void verifyUserLock()
            throws SlipException {
        boolean reset = false;

        if (userName == null) {
            resetUserKey();
        } // never had key

        else {
            if ((!getUserName().equalsIgnoreCase("root")) && (!getUserName().equalsIgnoreCase("Administrator"))) {
                // compare the tail end of the stored key with the current user name.
                if (!userName.toLowerCase().endsWith(getUserName())) {
                    reset = true;
                } // mismatch on user name
            } // !root
            else {
                if (!userName.toLowerCase().equalsIgnoreCase(getUserKey())) {
                    reset = true;
                } // mismatch on user key
            } // root
        }

        if (reset) {
            // the license data belongs to another user - reset it
            clear();
            generateSessionId();
            resetUserKey();
            importSlipFiles();

            // save the file now, so that the session key is kept with the user keys.
            saveLicenseFile();
            throw new SlipException(7006, new Object[]{licenseFile.getAbsolutePath()});
        }
    }

    /**
     * sets up the user key from the system home and user name.
     */
    private void resetUserKey() {
        userName = getUserKey();
    }

    /**
     * returns the user.home-based user key
     *
     * @return a String that contains a user.home + user.name
     */
    private String getUserKey() {
        return new StringBuffer().append(System.getProperty("user.home")).append(System.getProperty("user.name")).toString().toLowerCase();
    }

    /**
     * sets the NODE OVERRIDE node host name.
     *
     * @param hkey a host key String object.
     * @throws SlipException if hkey is null or an empty String.
     */
    private void setNodeHostName(String hkey)
            throws SlipException {
        requireNonEmpty(hkey);
        nodeHostName = hkey;
    }

    /**
     * throws a SlipException if the String parameter is null or an empty String
     *
     * @param msg a String object to be validated.
     */
    private void requireNonEmpty(String msg)
            throws SlipException {
        if (msg == null || "".equals(msg)) {
            throw new SlipException(7019);
        }
    }

    /**
     * returns the internal locking mechanism.
     *
     * @return an int value that identifies the lock type.
     */
    public int getLockType() {
        return lockType;
    }

    /**
     * returns if the lock state is host-based.
     *
     * @return a boolean value.  true if the lock type is a host-based lock,
     *         false if it is not.
     */
    public boolean isNodeLocked() {
        return (lockType == 2) || (lockType == 5) || (lockType == 6);
    }

    /**
     * returns if the lock state is user-based.
     *
     * @return a boolean value.  True if the user is locked.
     *         False if it is not.
     */
    public boolean isUserLocked() {
        return lockType == 1;
    }

    /**
     * refreshes the internal Host Key.  Called with node-based locks if no previous
     * hostKey was set.
     */
    private void refreshHostKey() {
        hostKey = currentLockKey();
    } // set host key

    /**
     * returns the key for the current lock mechanism.  The host ids are used if
     * they are available. If not, or if it is set to explicit short host name, the
     * encoded short host name will be used.
     *
     * @return the node host key.  This is either the first host id, the short host or the override name.
     *         May return a null value if a node-lock cannot be obtained.
     */
    private String currentLockKey() {
        if (lockType == 5) {
            return getShortHostName(true);
        }

        if (lockType == 2) {
            try {
                // try the host id mechanism
                String nodeHashIds[] = HostIdCollector.getHostIds(defaultDir);

                if (nodeHashIds.length > 0) {
                    // only the first id is used.
                    return nodeHashIds[0];
                } else {
                    throw new SlipException("");  // this will return the short host key.
                }
            } catch (SlipException e) {
                return getShortHostName(true);
            }
        } else if (lockType == 6) {
            return nodeHostName;
        }

        return null;
    }

    /**
     * wrapper method for getShortHostName, without encoding.
     *
     * @return a client host name based on the getShortHostName method.
     */
    public String getHostName() {
        return getShortHostName(false);
    }

    /**
     * returns the InetAddress.getLocalHost().getHostName(), with the domain part
     * removed.  This is used so that the key will be the same whether the host name
     * is reported with or without its domain.
     *
     * @param doEncoding a boolean value that when true, causes the host name
     *                   to be encoded. This should not be done if used for reporting purposes.
     * @return a client host name based on the host of the machine.
     *         This is used for node host keys.
     */
    private String getShortHostName(boolean doEncoding) {
        try {
            String retVal = InetAddress.getLocalHost().getHostName().toLowerCase();
            String theEnd = "";
            String endToStrip = ".";
            int offset = retVal.indexOf(endToStrip);
            if (offset != -1) {
                retVal = retVal.substring(0, offset);
            }
            return (doEncoding) ? encodeHostName(retVal) : retVal;
        } catch (Exception e) {
            return null;
        }
    } // getShortHostName

    /**
     * encodes a host name by mapping each letter or digit to its mirror position
     * in the character table. Other characters are replaced by 'X'.
     *
     * @param initialName a String representation of the host name for a machine.
     * @return an encoded String representation of the host.
     */
    private String encodeHostName(String initialName) {
        boolean foundChar = false;

        int index = 0;
        int offset = 1;
        StringBuffer buf = new StringBuffer();
        String encodeName = initialName.toUpperCase();

        char api[] = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N',
                'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '1', '2', '3',
                '4', '5', '6', '7', '8', '9', '0'};

        for (int i = 0; i < encodeName.length(); i++) {
            foundChar = false;
            for (int j = 0; j < api.length; j++) {
                if (encodeName.charAt(i) == api[j]) {
                    index = j;
                    foundChar = true;
                    break;
                }
            } // search array

            if (foundChar) {
                buf.append(api[api.length - offset - index]);
            } else {
                buf.append('X');
            }

            foundChar = false;
        }
        return buf.toString();
    }

    /**
     * This is called to verify a node-based lock. The hostKey will be validated
     * against the current host ids, or the short host name.
     *
     * @throws SlipException if there is a locking error.
     */
    private void verifyNodeLock()
            throws SlipException {
        boolean reset = false;

        if (hostKey == null) {
            refreshHostKey();
        } // generate the key - if unable to generate, sets to null
        else {
            if ((lockType == 5) || (lockType == 6)) {
                if (!hostKey.startsWith(currentLockKey())) {
                    reset = true; // mismatch on current key
                }
            } // Host-based - mismatch on short host name
            else if (lockType == 2) {
                // using host ids
                try {
                    HostIdCollector coll = HostIdCollector.getInstance(defaultDir);
                    if (!coll.containsId(hostKey)) {
                        throw new SlipException(7022, new Object[]{licenseFile.getAbsolutePath()});
                    }
                } // loaded hardware nodes.
                catch (SlipException e) {
                    if (!hostKey.equals(getShortHostName(true))) {
                        reset = true;
                    }
                } // If there was an error on load, verify against short host
            }
        } // !null

        // did not match based on the current locking mechanism
        if (reset) {
            clear();
            generateSessionId();
            refreshHostKey();
            importSlipFiles();
            saveLicenseFile();
            throw new SlipException(7022, new Object[]{licenseFile.getAbsolutePath()});
        }
    }

    /**
     * returns the system's user.name.
     *
     * @return a String representing the user name.
     */
    private String getUserName() {
        return System.getProperty("user.name").toLowerCase();
    }

    /**
     * marks the serials of expired, non-temporary, non-enterprise products as expired
     * and removes them. This works based on the number of days left.
     */
    private void removeExpiredProducts() {
        Product[] products = getProductInfoSet();
        String serial = null;

        for (int i = products.length - 1; i >= 0; --i) {
            ((OrderedProductInfo) products[i]).resetClockCheck(); // now we allow clock check again

            if (products[i].getDaysLeft() <= 0) {
                if (!products[i].isTemporary() && !products[i].isEnterpriseInfo()) {
                    // remove serial numbers for expired products
                    serial = products[i].getSerialNo();

                    if (serial != null) {
                        removeSerial(serial, true);
                    }
                }
            }
        }
    }

    /**
     * Clears the registration information.
     */
    public synchronized void clear() {
        userInfo.clear();
        serials.clear();
        productInfos.clear();
        licensePackages.removeAllElements();
    }

    /**
     * returns the set of licensePackages
     *
     * @return a set of LicensePackage objects.
     *         empty if no license packages are available.
     */
    public synchronized LicensePackage[] getSlipSet() {
        LicensePackage[] retVal = new LicensePackage[licensePackages.size()];
        licensePackages.copyInto(retVal);
        return retVal;
    }

    /**
     * returns the set of licensePackages for a given serial number
     *
     * @param serial a serial number key.
     * @return a set of LicensePackage objects that satisfies the search field.
     *         empty if no license packages are available.
     */
    public synchronized LicensePackage[] getSlipSet(String serial) {
        LicensePackage pack;
        Vector vData = new Vector();

        for (Enumeration e = licensePackages.elements(); e.hasMoreElements();) {
            pack = (LicensePackage) e.nextElement();
            if (pack.getSerialNumber().equals(serial)) {
                vData.add(pack);
            }
        }

        LicensePackage[] retVal = new LicensePackage[vData.size()];
        vData.copyInto(retVal);
        return retVal;
    }

    /**
     * stores a serialNumber into the cache.
     *
     * @param key   the serial number.
     * @param value the serial key.
     * @return the stored SerialNumber, or null if an existing serial has a different key.
     */
    public synchronized SerialNumber putSerial(String key, String value) {
        try {
            SerialNumber s = (SerialNumber) serials.get(key);
            if (s != null && value != null) {
                if (value.equals(s.getValue())) {
                    return s; // the value is equal
                } else {
                    return null; // the keys dont match
                }
            }

            // if we cannot find it, create a new serial
            Serial newSerial = new Serial(key, value);
            serials.put(key, newSerial);
            return newSerial;
        } catch (RuntimeException e) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
            }

            return null;
        }
    }

    /**
     * returns the set of serial values
     *
     * @return a SerialNumber array.
     *         empty if no serials are available.
     */
    public synchronized SerialNumber[] getSerialSet() {
        Vector vData = new Vector();

        for (Enumeration e = serials.elements(); e.hasMoreElements();) {
            vData.add(e.nextElement());
        }

        SerialNumber[] retVal = new SerialNumber[vData.size()];
        vData.copyInto(retVal);
        return retVal;
    }

    /**
     * returns the set of serials that have not been registered.
     *
     * @return a SerialNumber array of unregistered serials.
     *         empty if none are available.
     */
    public synchronized SerialNumber[] getUnregisteredSerialSet() {
        SerialNumber s;
        Vector vData = new Vector();

        for (Enumeration e = serials.elements(); e.hasMoreElements();) {
            s = (SerialNumber) e.nextElement();
            if (!isRegistered(s)) {
                vData.add(s);
            }
        }

        SerialNumber[] retVal = new SerialNumber[vData.size()];
        vData.copyInto(retVal);
        return retVal;
    }

    /**
     * returns the set of serials that have been registered.
     *
     * @return a SerialNumber array of registered serials.
     *         empty if none are available.
     */
    public synchronized SerialNumber[] getRegisteredSerialSet() {
        SerialNumber s;
        Vector vData = new Vector();

        for (Enumeration e = serials.elements(); e.hasMoreElements();) {
            s = (SerialNumber) e.nextElement();
            if (isRegistered(s)) {
                vData.add(s);
            }
        }

        SerialNumber[] retVal = new SerialNumber[vData.size()];
        vData.copyInto(retVal);
        return retVal;
    } // getRegisteredserialSet

    /**
     * returns the set of serials that contain a particular hostMask, optionally only registered ones.
     *
     * @return a SerialNumber array of matching serials.
     *         empty if none are available.
     */
    public synchronized SerialNumber[] getSerialSet(int hostMask, boolean onlyRegistered) {
        SerialNumber s;
        int mask;
        Vector vData = new Vector();

        for (Enumeration e = serials.elements(); e.hasMoreElements();) {
            s = (SerialNumber) e.nextElement();
            if (onlyRegistered && !isRegistered(s)) {
                continue;
            }

            mask = s.getHostMask();
            if ((mask & hostMask) == hostMask) { // serial number is valid for the given mask
                vData.add(s);
            }
        }

        SerialNumber[] retVal = new SerialNumber[vData.size()];
        vData.copyInto(retVal);
        return retVal;
    } // getSerialSet

    /**
     * returns the ProductInfo object for a product and sku id.
     *
     * @return a ProductInfo object that matches the ids,
     *         or null if one cannot be found.
     */
    private synchronized OrderedProductInfo findProductInfo(int productId, int skuId) {
        return (OrderedProductInfo) productInfos.get(productKeys.set(productId, skuId));
    }

    /**
     * returns the finalized ProductInfo object for a product and sku id.
     *
     * @return a ProductInfo object that matches the ids,
     *         or null if one cannot be found.
     */
    public synchronized Product getProductInfo(int productId, int skuId) {
        OrderedProductInfo pi = findProductInfo(productId, skuId);
        if (pi != null) {
            finalizeProductInfo(pi);
        }
        return pi;
    } // getProductInfo

    /**
     * finalizes the product info record and attaches the borrower.
     *
     * @param in a Product object to be finalized.
     */
    public synchronized void finalizeProductInfo(Product in) {
        OrderedProductInfo p = (OrderedProductInfo) in;
        SlipManagerHooks hooks = null;
        Class hookClass = null;

        try {
            try {
                hookClass = Class.forName("com.borland.sanctuary.el.common.HooksImpl");
            }
            catch (ClassNotFoundException cnfx){
                // can silently ignore
            }
            if (hookClass != null) {
                hooks = (SlipManagerHooks) hookClass.newInstance();
            }
        } catch (Exception e) {
            // no hook available.
        }

        // this allow the hook to override what is in the
        // product info.
        if (hooks != null)
            hooks.overrideProductInfo(this, p);

        if (p.getTermTypeId() == 7)
        {
            attachBorrower(p);
        }
    } // finalizeProductInfo

    /**
     * returns the set of all product information for the session.
     *
     * @return a ProductInfo object array.
     *         empty if no information is available.
     */
    public synchronized Product[] getProductInfoSet() {
        Collection c = productInfos.values();
        return (OrderedProductInfo[]) c.toArray(new OrderedProductInfo[c.size()]);
    }

    /**
     * returns the set of all product information for the session.
     * Works in relation to the boolean.
     *
     * @param getAll a boolean value.  True if the full list is returned.
     *               false if the Hidden products are to be removed.
     * @return a ProductInfo object array.
     *         empty if no information is available.
     */
    private synchronized Product[] getVisibleProductInfoSet(boolean getAll) {
        if (getAll) {
            return getProductInfoSet();
        }

        ArrayList vData = new ArrayList();

        for (Iterator it = productInfos.values().iterator(); it.hasNext();) {
            OrderedProductInfo pi = (OrderedProductInfo) it.next();
            if (!pi.isFlagSet()) // visible
            {
                vData.add(pi);
            }
        }

        return (OrderedProductInfo[]) vData.toArray(new OrderedProductInfo[vData.size()]);
    }

    /**
     * returns the count of all product information for the session.
     * Works in relation to the boolean.
     *
     * @param getAll a boolean value.  True if the full count is returned.
     *               false if the Hidden products are to be skipped.
     * @return a count of ProductInfo objects
     */
    public synchronized int getProductInfoCount(boolean getAll) {
        int count = 0;

        if (getAll) {
            return productInfos.size();
        }

        for (Iterator it = productInfos.values().iterator(); it.hasNext();) {
            OrderedProductInfo pi = (OrderedProductInfo) it.next();
            if (!pi.isFlagSet()) { // visibility
                ++count;
            }
        }
        return count;
    }

    /**
     * returns the set of productInfo objects that have the same serial
     *
     * @return a ProductInfo object array that satisfies the search field.
     *         empty if no information is available.
     */
    public synchronized Product[] getProductInfoSet(String serialKey) {
        OrderedProductInfo p;
        ArrayList productCollection = new ArrayList();

        for (Iterator it = productInfos.values().iterator(); it.hasNext();) {
            p = (OrderedProductInfo) it.next();
            if (p.getSerialNo() != null && p.getSerialNo().equals(serialKey)) {
                productCollection.add(p);
            }
        }

        return (OrderedProductInfo[]) productCollection.toArray(new OrderedProductInfo[productCollection.size()]);
    }

    /**
     * returns the set of productInfo objects with the same product id.
     *
     * @return a ProductInfo object array that satisfies the search field.
     *         empty if no information is available.
     */
    public synchronized Product[] getProductInfoSet(int prodId, boolean getTemps) {
        OrderedProductInfo p;
        ArrayList productCollection = new ArrayList();

        for (Iterator it = productInfos.values().iterator(); it.hasNext();) {
            p = (OrderedProductInfo) it.next();
            if (((p.isTemporary() && getTemps) || !p.isTemporary()) && (p.getProductId() == prodId)) {
                productCollection.add(p);
            }
        }

        return (OrderedProductInfo[]) productCollection.toArray(new OrderedProductInfo[productCollection.size()]);
    }

    /**
     * returns the set of temporary or expired productInfo objects.
     *
     * @return a ProductInfo object array that satisfies the search field.
     *         empty if no information is available.
     */
    public synchronized Product[] getTempProductInfoSet() {
        OrderedProductInfo p;
        ArrayList productCollection = new ArrayList();

        for (Iterator it = productInfos.values().iterator(); it.hasNext();) {
            p = (OrderedProductInfo) it.next();
            if (p.isTemporary() || (p.getCustomAttributeValue("xprd") != null)) {
                productCollection.add(p);
            }
        }

        return (OrderedProductInfo[]) productCollection.toArray(new OrderedProductInfo[productCollection.size()]);
    }

    /**
     * returns the temporary productInfo objects matching the sku or the host mask
     *
     * @return a ProductInfo object array
     *         null if an error occurred.
     */
    public synchronized Product[] getTempProductInfoSet(int prodId, int skuId) {
        return getTempProductInfoSet(prodId, skuId, true, true);
    }

    /**
     * returns the enabled temporary productInfo objects matching the sku or the host mask
     *
     * @return a ProductInfo object array
     *         null if an error occurred.
     */
    public synchronized Product[] getTempProductInfoSet(int prodId, int skuId, boolean checkSku, boolean checkHost) {
        OrderedProductInfo p;
        OrderedProductInfo[] retVal = null;

        try {
            ArrayList productCollection = new ArrayList();
            for (Iterator it = productInfos.values().iterator(); it.hasNext();) {
                p = (OrderedProductInfo) it.next();

                if (p.isEnabled() && (p.isTemporary() || (p.getCustomAttributeValue("xprd") != null))) {
                    if ((checkSku && matchesProductSku(p, prodId, skuId)) || (checkHost && matchesHostMask(prodId, p.getProductId(), p.getHostBits()))) {
                        productCollection.add(p);
                    }
                }
            }
            return (OrderedProductInfo[]) productCollection.toArray(new OrderedProductInfo[productCollection.size()]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    private boolean matchesProductSku(OrderedProductInfo p, int prodId, int skuId) {
        return (p.getProductId() == prodId) && p.getSkuId() == skuId;
    }

    private static int floorDiv(int x, int y) {
        int r = x - (x % y);
        int q = r / y;
        return q;
    }

    /**
     * return whether the product id matches a temporary add-in mask
     * @param refProdId a "reference" product id to be evaluated
     * @param newProdId a "new" product id to be evaluated
     * @param newHostBits a host bit mask for the new product id
     * @return true if newHostBits is exactly the bit of the reference product's series.
     */
    private boolean matchesHostMask(int refProdId, int newProdId, int newHostBits) {
        if (newHostBits == -1) {
            return false;
        }

        // may not be the same product id.
        if (refProdId == newProdId) {
            return false;
        }

        // may not be in the same product series.
        if ((refProdId / 1000) == (newProdId / 1000)) {
            return false;
        }

        // convert the product id to its series number
        int productSeries = floorDiv(refProdId, 1000);

        // the bit of the series
        int seriesMask = (0x1 << (productSeries - 1));

        // compare
        if (newHostBits == seriesMask) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * removes a serial number from the session
     *
     * @param serialKey a Serial Number key corresponding to the serial number being removed.
     * @param force     if true, the products of the serial are marked as expired instead of being removed.
     * @return true if the serial number was removed.  false if it was not able to be removed.
     */
    public synchronized boolean removeSerial(String serialKey, boolean force) {
        Product[] products = getProductInfoSet(serialKey);
        for (int i = 0; i < products.length; i++) // handle all of the productInfos that match the serial
        {
            if (force) {
                products[i].setCustomAttribute("xprd", "Yes");
            } else {
                removeProductInfo(products[i]);
            }
        }

        // remove the actual serial number.
        return serials.remove(serialKey) != null;
    }

    /**
     * removes a serial number and its products.
     *
     * @param serialKey a Serial Number key corresponding to the serial number being removed.
     * @return true if the serial number was removed.  false if it was not able to be removed.
     */
    public synchronized boolean removeSerial(String serialKey) {
        return removeSerial(serialKey, false);
    }

    /**
     * removes the record from the Product Info table.
     *
     * @param p a Product object.
     * @return true if the product info was removed.
     *         false if the product info was not removed.
     */
    public synchronized boolean removeProductInfo(Product p) {
        if (productInfos.remove(new VersionTriple(p.getProductId(), p.getSkuId())) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * returns whether a particular SerialNumber is registered, by checking
     * the products that carry it.
     *
     * @param s serial is a Serial Object representing the SerialNumber
     * @return true if the serial number has products and none of them is naggy.
     *         false if it has not.
     */
    public synchronized boolean isRegistered(SerialNumber s) {
        Product[] products = getProductInfoSet(s.getSerial());
        if (products.length == 0) {
            return false;
        }

        for (int i = 0; i < products.length; i++) {
            if (products[i].isNaggy()) {
                return false; // one of the products has not yet registered
            }
        }
        return true;
    } // isRegistered(Serial)

    /**
     * returns whether there are any unregistered serial numbers.
     *
     * @return true if there are serial numbers that have not been registered.
     *         false if all serials have been registered.
     */
    public synchronized boolean anyUnregistered() {
        int i = getUnregisteredSerialSet().length;
        return (i > 0) ? true : false;
    } // anyUnregistered

    /**
     * returns whether an addin can be registered with a set of serials.
     *
     * @param prodId  an int value representing the Add In product ID.
     * @param skuId   an int value representing the Add In SKU ID.
     * @return true if there are matching temporary products by host mask.
     *         false if there are none.
     */
    public synchronized boolean anyUnregisteredAddin(int prodId, int skuId) {
        Product[] p = getTempProductInfoSet(prodId, skuId, false, true);
        if (p != null && p.length > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * reads the data from disk. If the license file is missing, it is created first.
     *
     * @throws SlipException if there is an error in reading the data.
     */
    public synchronized void read()
            throws SlipException {
        // make sure the directory is there before reading the file
        if (!dataDirReady) {
            throw new SlipException(7020, new Object[]{licenseFile.getAbsolutePath()});
        }

        FileInputStream fileStream = null;
        try {
            fileLocker.acquire();
            if (fileLocker.isPersistent() && !fileLocker.isLocked()) {
                throw new SlipException(7021, new Object[]{fileLocker.getFile().getAbsolutePath()});
            }

            if (licenseFile == null || !licenseFile.exists() || !licenseFile.isFile()) {
                // this call will create the file through saving over it
                saveLicenseFile();
            }

            fileStream = new FileInputStream(licenseFile);
            read(fileStream);
            fileStream.close();
            fileStream = null;
        } catch (IOException e) {
            String oldfile = licenseFile.getAbsolutePath();
            licenseFile.renameTo(new File(oldfile + ".corrupted"));
            throw new SlipException(7004, new Object[]{oldfile});
        } finally {
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                }
            }

            fileLocker.release();
        }
    }

    /**
     * save encrypted data to the license file.
     * The data is saved to a temporary file, and then it is moved over the old data file.
     *
     * @throws SlipException if there are problems writing the file.
     */
    private synchronized void saveLicenseFile()
            throws SlipException {
        // make sure these pieces are here
        if (licenseFile == null) {
            initDirectories();
        }
        if (!dataDirReady) {
            throw new SlipException(7008, new Object[]{licenseFile.getAbsolutePath()});
        }

        FileOutputStream fileStream = null;
        try {
            fileLocker.acquire();
            if (fileLocker.isPersistent() && !fileLocker.isLocked()) {
                throw new SlipException(7021, new Object[]{fileLocker.getFile().getAbsolutePath()});
            }

            if (licenseFile.exists() && !licenseFile.canWrite()) {
                throw new SlipException(7007, new Object[]{licenseFile.getAbsolutePath()});
            }

            File tmpFile = File.createTempFile("borland", ".lic", dataDir);
            fileStream = new FileOutputStream(tmpFile);
            write(fileStream);
            fileStream.close();
            fileStream = null;
            FileLocker.move(tmpFile, licenseFile);
            savePackageProperties(); // save out the package property meta data
        } catch (IOException e) {
            throw new SlipException(7008);
        } finally {
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                }
            }

            fileLocker.release();
        }
    }

    /**
     * saves the file
     *
     * @throws SlipException if there are problems writing the file.
     */
    public synchronized void synch()
            throws SlipException {
        saveLicenseFile();
    }

    /**
     * stores the properties holding the packageTitle information.
     *
     * @param fis an output stream to save out the property file with
     */
    private void storePackageProperties(FileOutputStream fis)
            throws Exception {
        if (packageProperties == null) {
            return;
        }
        packageProperties.store(fis, "Package Titles for licenses in borland.lic file");
    }

    /**
     * sets the Borrow record associated with a particular ProductInfo object.
     *
     * @param in a ProductInfo object to be checked.
     */
    private void attachBorrower(OrderedProductInfo in) {
        if (in.getBorrower() != null) {
            return;
        } // this method already has a borrower record

        int lType = in.getLserverType();
        BorrowRecord bl = new BorrowRecord(lType, sessionId, in.getProductId(), in.getSkuId(), in.getCustomFlag());

        // even if the record doesnt already exist, we need to manage it.
        try {
            bl.load(dataDir, false);
        } catch (Exception e) {
        }

        in.setBorrower(bl);
    }

    /**
     * stores the current record of the borrower
     *
     * @param pi a product info record
     */
    public synchronized void storeBorrower(Product pi)
            throws SlipException {
        OrderedProductInfo in = (OrderedProductInfo) pi;
        BorrowRecord bl = in.getBorrower();
        if (bl != null) {
            try {
                bl.save(dataDir);
            } catch (Exception e) {
                bl.setSpan(0L); // reset so we dont try to write out again
                throw new SlipException(7016, new Object[]{bl.getLockId()});
            }
        }
    }

    /**
     * updates the borrower record for a particular product
     *
     * @param pi       a product info record
     * @param aoDelete a boolean value passed on to the borrower record update
     */
    public synchronized void touchBorrower(Product pi, boolean aoDelete)
            throws SlipException {
        OrderedProductInfo in = (OrderedProductInfo) pi;

        BorrowRecord bl = in.getBorrower();
        if (bl != null) {
            try {
                bl.update(dataDir, aoDelete);
            } catch (Exception e) {
                bl.setSpan(0L); // reset so we dont try to write out again
                throw new SlipException(7016, new Object[]{bl.getLockId()});
            }
        }
    }

    /**
     * imports the serialNumber files that might be available in the user home or in the default directory
     */
    private void importSlipFiles() {
        final String prefix = "reg"; // prefix for serial number files
        final String suffix1 = ".txt"; // suffix for serial number files
        final String suffix2 = ".eml"; // suffix for mailed serial number files
        final String suffix3 = ".slip"; // suffix for signed slip files

        File d = new File(System.getProperties().getProperty("user.home"));
        if (d != null && d.isDirectory()) {
            // to import from the home directory, we must also verify the prefix
            for (File f : d.listFiles()) {
                if (f.isFile() && f.getName().startsWith(prefix) && (f.getName().endsWith(suffix1) || f.getName().endsWith(suffix2))) {
                    try {
                        importSlip(f, true);
                    } catch (SanctException e) {
                        // can ignore - was not able to be imported.
                    }
                }
            }
        }

        if (defaultDir != null && defaultDir.isDirectory()) {
            for (File f : defaultDir.listFiles()) {
                if (f.isFile() && (f.getName().endsWith(suffix3) || (f.getName().startsWith(prefix) && (f.getName().endsWith(suffix1) || f.getName().endsWith(suffix2))))) {
                    try {
                        importSlip(f, true);
                    } catch (SanctException e) {
                        // can ignore - was not able to be imported.
                    }
                }
            }
        }
    }

    /**
     * retrieves the package properties from the manager.
     *
     * @return a Properties list containing the license package title
     *         information, or null if none was loaded.
     */
    public Properties getPackageProperties() {
        return packageProperties;
    }

    /**
     * loads the package properties from the data directory, if the file exists.
     */
    private void loadPackageProperties() {
        final String propFile = "borland.pkg";
        File f = new File(dataDir, propFile);
        FileInputStream fis = null;

        if (f.exists()) {
            try {
                fis = new FileInputStream(f);
                try {
                    if (packageProperties == null) {
                        packageProperties = new Properties();
                    }
                    packageProperties.load(fis); // load the file.
                }
                finally {
                    fis.close();
                }
            }
            catch (Exception x) {
                // ignored
            }
        }
    }

    /**
     * saves the package properties to the disk. Null properties leave an empty file.
     */
    private void savePackageProperties() {
        final String propFile = "borland.pkg";
        File f = new File(dataDir, propFile);
        FileOutputStream fis = null;

        try {
            fis = new FileOutputStream(f);
            try {
                // this will handle null properties as well.
                storePackageProperties(fis);
            } finally {
                fis.close();
            }
        }
        catch (Exception x) {
            // this can be ignored, because it will occur again next time.
        }
    }

    /**
     * imports the licensePackage from the file into the manager object.
     * The file can be a text file with one or more slips, or a signed slip file.
     *
     * @param serialFile     a file containing registration information.
     * @param ignoreWarnings a boolean value that selects the silent import rules.
     * @throws SlipException if there is a problem in reading the file.
     */
    public synchronized void importSlip(File serialFile, boolean ignoreWarnings)
            throws SanctException {
        if (serialFile == null || !serialFile.exists() || serialFile.isDirectory()) {
            throw new SlipException(7001);
        }

        String fileName = serialFile.getName();
        if (fileName.endsWith(".txt") || fileName.endsWith(".eml")) {
            Vector v = readSlipFile(serialFile);
            if (v == null || v.size() == 0) {
                throw new SlipException(7005, new Object[]{serialFile.getAbsolutePath()});
            }

            for (int i = 0; i < v.size(); i++) {
                importSlip((String) v.elementAt(i), false);
            }
        } else if (fileName.endsWith(".slip")) {
            try {
                FileInputStream fin = new FileInputStream(serialFile);
                SignedSlip s = new SignedSlip(fin);

                // special silent import rule
                if (ignoreWarnings && !s.isSilentImport()) {
                    throw new SlipException(7010, new Object[]{serialFile.getAbsolutePath()});
                }

                // rules for sign licensePackage import not following silent import rule
                if (!ignoreWarnings && !s.isImportable()) {
                    throw new SlipException(7009, new Object[]{serialFile.getAbsolutePath()});
                }

                importSlip(s);
                return; // means we were successful
            } catch (FileNotFoundException e) {
                throw new SlipException(7001);
            } catch (IOException e) {
                throw new SlipException(7005, new Object[]{serialFile.getAbsolutePath()});
            }
        } else {
            throw new SlipException(7005, new Object[]{serialFile.getAbsolutePath()});
        }
    } // importSlip(File)

    /**
     * imports a licensePackage String.
     *
     * @param serialText     a String containing serial number information from a file, if no file is available.
     * @param ignoreWarnings a boolean value that selects the silent import rules.
     * @throws SlipException if there is a problem in reading the text.
     */
    public synchronized void importSlip(String serialText, boolean ignoreWarnings)
            throws SanctException {
        try {
            SignedSlip s = new SignedSlip(serialText);

            // special silent import rule
            if (ignoreWarnings && !s.isSilentImport()) {
                throw new SlipException(7012);
            }

            // rules for license package import not following silent import rule
            if (!ignoreWarnings && !s.isImportable()) {
                throw new SlipException(7011);
            }

            importSlip(s);
        } catch (IOException ste) {
            throw new SlipException(7002);
        }
    } // importSlip (String)

    /**
     * imports a fully built licensePackage object.
     * The package will be verified by this method.
     *
     * @throws SlipException if the licensePackage is null or if there are errors
     *                       during the import.
     */
    public synchronized void importSlip(LicensePackage serialPacket)
            throws SanctException {
        verifyLicensePackage(serialPacket);

        // packet never previously imported
        if (!licensePackages.contains(serialPacket)) {
            String tmpData;

            tmpData = serialPacket.getOwnerFirstName();
            if (tmpData != null && tmpData.length() > 0) {
                userInfo.setValue(UserInfo.FNAME, tmpData);
            }

            tmpData = serialPacket.getOwnerLastName();
            if (tmpData != null && tmpData.length() > 0) {
                userInfo.setValue(UserInfo.LNAME, tmpData);
            }

            tmpData = serialPacket.getLicensedCompany();
            if (tmpData != null && tmpData.length() > 0) {
                userInfo.setValue(UserInfo.COMPANY, tmpData);
            }

            Product[] products = serialPacket.getProductLicenses();
            try {
                // if there is an error, expire the entire serial and
                // save the file.
                for (int i = 0; i < products.length; i++) {
                    checkPlatform(products[i]);
                }

                for (int i = 0; i < products.length; i++) {
                    applyProduct(products[i]);
                }
            } catch (SanctException e) {
                String s = serialPacket.getSerialNumber();
                if (s != null) {
                    removeSerial(s, true);
                    saveLicenseFile();
                }
                throw e;
            }

            licensePackages.addElement(serialPacket);
            recordPackageTitle(serialPacket);
        } // is not already here
    }

    /**
     * stores a package title in the cache, unless the serial already has one.
     *
     * @param serialPacket is a LicensePackage object
     */
    private synchronized void recordPackageTitle(LicensePackage serialPacket) {
        if (packageProperties == null) {
            packageProperties = new Properties();
        }
        String serial = serialPacket.getSerialNumber();
        String pack = serialPacket.getPackageTitle();

        if (!(serial == null || "".equals(serial)) && !(pack == null || "".equals(pack))) {
            if (!packageProperties.containsKey(serial)) {
                packageProperties.put(serial, pack);
            } // no value set
        }
    }

    /**
     * reads a slip file, and returns its slips as Strings. A slip file may have more than one slip,
     * each enclosed by lines ending in "-----".
     *
     * @param serialFile a slip file to be read for the slip data
     * @return a Vector containing any slips that were present
     *         in the file.
     */
    private Vector readSlipFile(File serialFile)
            throws SlipException {
        final String sStartStop = "-----";
        BufferedReader br = null;
        String s = null;
        boolean inMessage = false;
        boolean isStartStop = false;
        boolean isNotStartStop = false;
        StringBuffer slipText = null;
        Vector vSlips = null;

        try {
            br = new BufferedReader(new FileReader(serialFile));
            vSlips = new Vector();
            slipText = new StringBuffer();

            while ((s = br.readLine()) != null) {
                isStartStop = false;
                isNotStartStop = true;

                if (s.endsWith(sStartStop)) {
                    isStartStop = true;
                    isNotStartStop = false;
                    inMessage = !inMessage; // toggle for the new slip.
                }
                if (inMessage && isNotStartStop) {
                    // reading the slip in
                    slipText.append(s);
                } else if (isStartStop && !inMessage) {
                    // ended the slip
                    vSlips.addElement(slipText.toString());
                    slipText.delete(0, slipText.length());
                }
            }
        } catch (IOException e) {
            throw new SlipException(7005, new Object[]{serialFile.getAbsolutePath()});
        }
        return vSlips;
    }

    /**
     * determines whether the platform of a product matches the running one.
     *
     * @param serialPacket is a Product object containing product information.
     * @throws SlipException if the platform is not correct.
     */
    private void checkPlatform(Product serialPacket)
            throws SlipException {
        if (serialPacket == null) {
            return;
        }

        int val = serialPacket.getPlatformId();
        if (val == 0) {
            return;
        }

        if (val == 1) { // windows
            if (System.getProperty("os.name").toLowerCase().indexOf("windows") == -1) {
                throw new SlipException(7014);
            }
        } else if (val == 3) { // linux
            if (System.getProperty("os.name").toLowerCase().indexOf("linux") == -1) {
                throw new SlipException(7014);
            }
        } else if (val == 4) { // os x
            if (System.getProperty("os.name").toLowerCase().indexOf("mac os") == -1) {
                throw new SlipException(7014);
            }
        } else if (val == 2) { // sunos
            if (System.getProperty("os.name").toLowerCase().indexOf("sunos") == -1) {
                throw new SlipException(7014);
            }
        } else if (val == 6) { // aix
            if (System.getProperty("os.name").toLowerCase().indexOf("aix") == -1) {
                throw new SlipException(7014);
            }
        } else if (val == 5) { // hp-ux
            if (System.getProperty("os.name").toLowerCase().indexOf("hp-ux") == -1) {
                throw new SlipException(7014);
            }
        }
    }

    /**
     * returns whether the evaluator produces a Boolean value.
     */
    private boolean isBooleanValue(ExpressionEvaluator evaluator) {
        boolean retVal = false;
        Object o = evaluator.evaluate();

        if (o != null && o instanceof Boolean)
            retVal = true;

        return retVal;
    }

    /**
     * apply a product. The new product replaces an existing record for the same
     * product and sku only if the replacement rules allow it.
     *
     * @param newInfo is a Product object for which to apply the registration key.
     */
    private void applyProduct(Product newInfo) {
        int productId = newInfo.getProductId();
        int skuId = newInfo.getSkuId();
        boolean doReplace = false;
        boolean doDescendantCheck = false;
        ExpressionEvaluator expressionEvaluator = null;

        OrderedProductInfo existingRecord = findProductInfo(productId, skuId);
        String evaluationExpression = newInfo.getCustomAttributeValue("replaceExpr");
  
        if ((evaluationExpression != null) && (existingRecord != null)) {
            expressionEvaluator = new ExpressionEvaluator(newInfo, existingRecord, evaluationExpression);
            doDescendantCheck = isBooleanValue(expressionEvaluator);
        }

        // there is no product info available
        if (existingRecord == null) {
            doReplace = true;
        }
        
        // the replacement expression decides
        else if (doDescendantCheck) {
          doReplace = (Boolean)expressionEvaluator.getResult();
        }

        // use other means to determine replacement policy - there is an existing record
        else {
            // if true, the new record is a descendant of the old record, do not replace or apply.
            doDescendantCheck = newInfo.descendantOf(existingRecord);

            if (doDescendantCheck) {
                doReplace = false;
            } else {
                switch (newInfo.getTermTypeId()) {
                    // replace with any incoming info as long as an enterprise record is not still borrowed
                    case 0:
                    case 7:
                        if (existingRecord.isEnterpriseInfo()) {
                            doReplace = (existingRecord.getBorrowedMillisLeft() <= 0) ? true : false;
                        } else {
                            doReplace = true;
                        }
                        break;

                    case 1:
                    case 2:
                        if (existingRecord.isEnterpriseInfo()) {
                            // never replace an enterprise record
                            doReplace = false;
                        } else if (newInfo.isTrial()) {
                            // a longer, non-temporary trial replaces a trial
                            doReplace = ((newInfo.getDaysLeft() > 0) && !newInfo.isTemporary() && (existingRecord.isTrial()) && (newInfo.getDaysLeft() > existingRecord.getDaysLeft())) ? true : false;
                        } else if (newInfo.isTemporary()) {
                            doReplace = existingRecord.isTrial();
                        } else {
                            // a longer term replaces a term
                            doReplace = existingRecord.isTerm() && (newInfo.getDaysLeft() > 0) && (newInfo.getDaysLeft() > existingRecord.getDaysLeft());
                        }
                        break;

                    default:
                        doReplace = false;
                        break;
                }
            }
        } // exisingRecord != null

        if (doReplace) {
            if (existingRecord != null) {
                if (existingRecord.isTemporary()) {
                    removeProductInfo(existingRecord);
                } else {
                    boolean fixTheKey = existingRecord.isEnterpriseInfo();
                    SerialNumber registeredKey = putSerial(existingRecord.getSerialNo(), existingRecord.getKey());
                    removeProductInfo(existingRecord);
                    if (registeredKey != null) {
                        if (fixTheKey || !isRegistered(registeredKey)) {
                            removeSerial(registeredKey.getSerial());
                        } // remove the orphan serial number from memory
                    }
                } // not a temporary add in
            } // have a record to replace

            if (newInfo.getSerialNo() != null) {
                putSerial(newInfo.getSerialNo(), newInfo.getKey());
            }

            productInfos.put(new VersionTriple(productId, skuId), newInfo);
        } // open to replace the current one
    } // applyProduct

    /**
     * determines whether the info represents an active product.
     * Network licenses are always active; local ones must have days left and
     * a serial number, or for temporary ones an unregistered serial covering them.
     *
     * @return a boolean value.  True if active, False if not OK.
     */
    public synchronized boolean isActive(Product p) {
        if (p == null) {
            return false;
        }

        if (p.getLserverType() != -1) {
            return true;
        }

        if (p.getDaysLeft() <= 0) {
            return false;
        }

        if (p.isTemporary())
        {
            return (findUnregisteredHostSerial((OrderedProductInfo) p) != null);
        } else {
            return p.getSerialNo() != null;
        } // non-temporary serial number
    }

    /**
     * returns an unregistered serial whose host mask contains the product
     *
     * @return null if no serial exists,
     *         the serial otherwise
     */
    private SerialNumber findUnregisteredHostSerial(OrderedProductInfo pi) {
        SerialNumber serial;

        for (Enumeration e = serials.elements(); e.hasMoreElements ();) {
            serial = (SerialNumber) e.nextElement();
            if (!isRegistered(serial) && isProductInHostMask(pi.getProductId(), serial.getHostMask())) {
                return serial;
            }
        }
        return null;
    } // findUnregisteredHostSerial

    /**
     * returns whether a product id is part of the serial host mask
     *
     * @param pid      a product id
     * @param hostMask a host mask
     * @return true if the host mask contains the product id. false otherwise
     */
    public synchronized boolean isProductInHostMask(int pid, int hostMask) {
        int tier = floorDiv(pid, 1000);
        int option = 0x1 << (tier - 1);

        return ((hostMask & option) >> (tier - 1)) != 0;
    }

    /**
     * verifies the license package.
     * Failure will cause the serial number of the package to be expired, if there is one.
     *
     * @param slip a LicensePackage object to be verified.
     * @throws SlipException if the licensePackage is null or not valid.
     */
    private synchronized void verifyLicensePackage(LicensePackage slip)
            throws SanctException {
        if (slip == null) {
            throw new SlipException(7002);
        }

        boolean isVerified = false;
        String serialKey = slip.getSerialNumber();

        try {
            isVerified = slip.verify();
        } catch (SanctException e) {
            if (serialKey != null) {
                removeSerial(serialKey, true);
                saveLicenseFile();
            }
            throw e;
        }

        if (!isVerified) {
            if (serialKey != null) {
                removeSerial(serialKey, true);
                saveLicenseFile();
            }
            throw new SlipException(7003);
        }

        // verify the session id if the manager has one
        if (sessionId > 0) {
            if ((slip.getSessionLock() > 0) && (sessionId != slip.getSessionLock())) {
                if (serialKey != null) {
                    removeSerial(serialKey, true);
                    saveLicenseFile();
                }
                throw new SlipException(7015);
            }
        }

        // OEM packages need a matching registration envelope
        String strVal = slip.getEnvelopeValue("oem.type");
        String path, vendor, product;

        if (strVal != null) {
            if (!strVal.equals("def")) {
                throw new SlipException(7017);
            } // not valid otherwise.

            path = slip.getEnvelopeValue("oem.path");
            product = slip.getEnvelopeValue("oem.product");
            vendor = slip.getEnvelopeValue("oem.vendor");

            if (path == null || product == null || vendor == null) {
                throw new SlipException(7017);
            }
            verifyOemEnvelope(path, product, vendor);
        }
    }

    /**
     * when a slip has a corresponding OEM key, this will read it from the user directory,
     * and compare the product, vendor, and verify that it is a registration envelope.
     */
    private void verifyOemEnvelope(String path, String product, String vendor)
            throws SlipException {
        File userDirectory = new File(System.getProperties().getProperty("user.home"));
        File oemBase = new File(userDirectory, path);

        boolean inUserDirectory;
        try {
            inUserDirectory = isInsideDirectory(userDirectory, oemBase);
        } catch (IOException e) {
            inUserDirectory = false;
        }

        if (!inUserDirectory || !oemBase.exists()) {
            throw new SlipException(7018);
        }

        String dataValue;
        BufferedReader br = null;
        SignedSlip lic = null;
        boolean isVerified = false;

        try {
            br = new BufferedReader(new java.io.FileReader(oemBase));
            dataValue = br.readLine();
            br.close();
            lic = new SignedSlip(dataValue);
        } catch (Exception e) {
            throw new SlipException(7005, new Object[]{oemBase.getAbsolutePath()});
        }

        try {
            isVerified = lic.verify();
        } catch (SanctException e) {
            throw new SlipException(7018);
        }

        if (!isVerified) {
            throw new SlipException(7003);
        }

        String oemType = lic.getEnvelopeValue("oem.type");
        String p = lic.getEnvelopeValue("oem.product");
        String v = lic.getEnvelopeValue("oem.vendor");

        if (oemType.equals("reg") && product.equals(p) && vendor.equals(v)) {
            // License is OK.
        } else {
            throw new SlipException(7018); // invalid OEM values
        }
    }

    /**
     * returns whether a file lies within a base directory, after resolving both paths.
     */
    private static boolean isInsideDirectory(File base, File f)
            throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = f.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return filePath.startsWith(basePath);
    }

    /**
     * sets the root directory.
     *
     * @param f a root directory File object.
     */
    public synchronized void setRootDir(File f) {
        rootDir = f;
    }

    /**
     * gets the root directory.
     *
     * @return a File object to the directory being used.
     */
    public File getRootDir() {
        return rootDir;
    }

    /**
     * sets the default directory.  This directory is checked for slip files to import
     * and for host ids.
     *
     * @param f a default directory File object.
     */
    public synchronized void setDefaultDir(File f) {
        defaultDir = f;
    }

    /**
     * gets the default directory.
     *
     * @return a File object to the directory being used.
     */
    public File getDefaultDir() {
        return defaultDir;
    }

    /**
     * sets the user information.
     *
     * @param info is a Registrant object containing information about the user.
     */
    public synchronized void setUserInfo(Registrant info) {
        userInfo = info;
    }

    /**
     * returns the user information.
     *
     * @return a Registrant object which contains information about
     *         the Product user.
     */
    public Registrant getUserInfo() {
        return userInfo;
    }

    /**
     * returns the session id, generating one if none is set.
     *
     * @return an int value representing the Session Identifier.
     */
    public synchronized int getSessionId() {
        if (sessionId == 0) {
            generateSessionId();
        }
        return sessionId;
    }

    private void generateSessionId() {
        Random random = new Random();
        sessionId = random.nextInt(0x0FFFFFF);
    }

    /**
     * sets up the data directory, the license file and its lock.
     */
    private void initDirectories() {
        if (dataDir == null) {
            dataDir = new File(System.getProperties().getProperty("user.home"), ".borland");
        }

        // first, try to make the directory
        dataDirReady = dataDir.isDirectory() || dataDir.mkdirs();

        licenseFile = new File(dataDir, "borland.lic");

        fileLocker = new FileLock(licenseFile);
        fileLocker.setPersistent(strongFileLocking);
    }

    /**
     * reads the data from the stream.
     *
     * @param in an input stream that represents the License file.
     */
    public synchronized void read(InputStream in)
            throws IOException {
        DataInputStream dataIn = new DataInputStream(in);
        int checksum = dataIn.readInt();
        int size = dataIn.readInt();

        if (size > 1000000) {
            throw new IOException(Data.CORRUPTED_FILE);
        }

        byte[] bytes = new byte[size];
        dataIn.readFully(bytes);
        dataIn.close();
        if (checksumAndDecrypt(bytes) != checksum) {
            throw new IOException(Data.CORRUPTED_FILE);
        }
        readState(new ByteArrayInputStream(bytes));
    }

    /**
     * writes out the data in the manager. Data is encrypted by this method.
     * A checksum is also implemented by this method.
     *
     * @param out an output stream for the license data file.
     */
    public synchronized void write(OutputStream out)
            throws IOException {
        DataOutputStream dataOut = new DataOutputStream(out);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        writeState(bos);
        bos.close();
        byte[] bytes = bos.toByteArray();
        dataOut.writeInt(checksumAndEncrypt(bytes));
        dataOut.writeInt(bytes.length);
        dataOut.write(bytes);
        dataOut.close();
    }

    /**
     * reads the state from the stream.
     *
     * @param in an input stream for the license data file
     */
    private synchronized void readState(InputStream in)
            throws IOException {
        BufferedReader serialReader = new BufferedReader(new InputStreamReader(in));

        try {
            UserInfo newInfo = new UserInfo();
            Hashtable newSerials = new Hashtable();
            HashMap newProductInfo = new HashMap();

            readUserInfo(serialReader, newInfo);

            // reads the productInfo count and the lock keys
            String tmpVal = serialReader.readLine();
            String iVal = "";

            int mIndex = tmpVal.indexOf('$');
            int hIndex = tmpVal.indexOf('^');
            int pIndex = 0;

            // legacy lic file
            if (mIndex == -1 && hIndex == -1) {
                iVal = tmpVal;
            }

            // USER KEY
            else if (mIndex != -1) {
                iVal = tmpVal.substring(0, mIndex);
                userName = ((mIndex + 1) < tmpVal.length()) ? tmpVal.substring(mIndex + 1) : null;
            }

            // HOST KEY
            else if (hIndex != -1) {
                iVal = tmpVal.substring(0, hIndex);
                hostKey = ((hIndex + 1) < tmpVal.length()) ? tmpVal.substring(hIndex + 1) : null;
            }

            // BOTH user and HOST KEY
            else {
                iVal = tmpVal.substring(0, mIndex); // same as the other mIndex
                userName = ((mIndex + 1) < hIndex) ? tmpVal.substring(mIndex + 1, hIndex) : null;
                hostKey = ((hIndex + 1) < tmpVal.length()) ? tmpVal.substring(hIndex + 1) : null;
            }

            try {
                pIndex = Integer.parseInt(iVal);
            } catch (NumberFormatException iex) {
                throw new IOException(Data.CORRUPTED_FILE);
            }

            for (int i = 0; i < pIndex; i++) {
                OrderedProductInfo boj = readProductInfo(serialReader);
                newProductInfo.put(new VersionTriple(boj.getProductId(), boj.getSkuId()), boj);
            }

            // an older license file may not have the session id written.
            tmpVal = serialReader.readLine();
            int idx = tmpVal.indexOf('$');
            int size;

            if (idx == -1) {
                size = Integer.parseInt(tmpVal);
                getSessionId(); // generate it
            } else { // read the actual value to use
                size = Integer.parseInt(tmpVal.substring(0, idx));
                sessionId = Integer.parseInt(tmpVal.substring(idx + 1));
            }

            for (int i = 0; i < size; i++) {
                iVal = serialReader.readLine();
                tmpVal = serialReader.readLine();

                newSerials.put(iVal, new Serial(iVal, tmpVal));
            }

            userInfo = newInfo;
            serials = newSerials;
            productInfos = newProductInfo;
        } catch (Exception e) {
            throw new IOException(Data.CORRUPTED_FILE);
        }
    } // readState

    /**
     * reads the user info.
     *
     * @param serialReader is a BufferedReader for the user information
     * @param nameService  is a Info object.
     */
    private void readUserInfo(BufferedReader serialReader, Info nameService)
            throws IOException {
        int infoCount = Integer.parseInt(serialReader.readLine());

        for (int i = 0; i < infoCount; i++) {
            nameService.setValue(serialReader.readLine(), serialReader.readLine());
        }
    }

    /**
     * returns a single productInfo object.
     *
     * @param serialReader is a BufferedReader
     * @return a OrderedProductInfo object.
     */
    private OrderedProductInfo readProductInfo(BufferedReader serialReader)
            throws IOException {
        TreeMap stdProps = new TreeMap();
        TreeMap usprops = new TreeMap();
        String key = null;
        String value = null;
        int size;

        // read the standard part
        size = Integer.parseInt(serialReader.readLine());
        for (int i = 0; i < size; i++) {
            key = serialReader.readLine();
            value = serialReader.readLine();
            stdProps.put(key, value);
        }

        // read the custom part
        size = Integer.parseInt(serialReader.readLine());
        for (int i = 0; i < size; i++) {
            key = serialReader.readLine();
            value = serialReader.readLine();
            usprops.put(key, value);
        }

        return new OrderedProductInfo(stdProps, usprops);
    }

    /**
     * writes the state to the stream.
     *
     * @param out an output stream for the license data file
     */
    private synchronized void writeState(OutputStream out)
            throws IOException {
        BufferedWriter serialWriter = new BufferedWriter(new OutputStreamWriter(out));
        Product[] pList = getProductInfoSet(); // get all - includes expired products
        HashSet purgedSerials = new HashSet(10);
        int writeSize = getProductInfoCount(false); // only write out visible records to do a true deletion on a serial.
        SerialNumber[] sList = getSerialSet();
        String eVal;

        writeUserInfo(serialWriter, userInfo);
        serialWriter.write(Integer.toString(writeSize));

        if (userName != null) {
            serialWriter.write('$' + userName);
        }
        if (hostKey != null) {
            serialWriter.write('^' + hostKey);
        }
        serialWriter.write('\n');

        for (int i = 0; i < pList.length; i++) {
            OrderedProductInfo pi = (OrderedProductInfo) pList[i];

            if (!pi.isFlagSet()) {
                writeProductInfo(serialWriter, pi);
            } else {
                // remember who to get rid of later
                purgedSerials.add(pi.getSerialNo());
            }
        }
        serialWriter.write(Integer.toString(sList.length - purgedSerials.size()));
        serialWriter.write('$' + Integer.toString(getSessionId()));
        serialWriter.write('\n');

        boolean isOK;

        for (int i = 0; i < sList.length; i++) {
            // ignore the serial if it is in the purged list
            isOK = true;
            for (Iterator it = purgedSerials.iterator(); it.hasNext();) {
                eVal = (String) it.next();
                if (eVal.equals(sList[i].getSerial())) {
                    isOK = false;
                    break;
                }
            } // search list for purged record

            if (isOK) {
                serialWriter.write(sList[i].getSerial());
                serialWriter.write('\n');
                serialWriter.write(sList[i].getValue());
                serialWriter.write('\n');
            }
        }
        serialWriter.close();
    }

    /**
     * writes the user information
     *
     * @param serialWriter is a BufferedWriter
     * @param nameService  is a Registrant object.
     */
    private void writeUserInfo(BufferedWriter serialWriter, Registrant nameService)
            throws IOException {
        Hashtable qList = nameService.getValues();
        String s;

        serialWriter.write(Integer.toString(qList.size()));
        serialWriter.write('\n');
        for (Enumeration e = qList.keys(); e.hasMoreElements();) {
            s = (String) e.nextElement();
            serialWriter.write(s);
            serialWriter.write('\n');
            serialWriter.write((String) qList.get(s));
            serialWriter.write('\n');
        }
    }

    /**
     * writes out the data for the productInfo object.
     *
     * @param serialWriter is a BufferedWriter
     * @param pi           is a OrderedProductInfo object
     */
    private void writeProductInfo(BufferedWriter serialWriter, OrderedProductInfo pi)
            throws IOException {
        String key = null;
        String value = null;

        // writes the standard information
        serialWriter.write(Integer.toString(pi.getStandardSize()));
        serialWriter.write('\n');

        for (Iterator it = pi.standardKeyIterator(); it.hasNext();) {
            key = (String) it.next();
            serialWriter.write(key);
            serialWriter.write('\n');
            value = pi.getStandardAttributeValue(key);
            serialWriter.write(value);
            serialWriter.write('\n');
        }

        // update the last used time.
        pi.setLastUsed();

        // writes the custom information
        serialWriter.write(Integer.toString(pi.getCustomSize()));
        serialWriter.write('\n');

        for (Iterator it = pi.customKeyIterator(); it.hasNext();) {
            key = (String) it.next();
            serialWriter.write(key);
            serialWriter.write('\n');
            value = pi.getCustomAttributeValue(key);
            serialWriter.write(value);
            serialWriter.write('\n');
        }
    }

    /**
     * encrypts the bytes in place and returns the checksum of the encrypted bytes.
     *
     * @param b is a byte array with the plain data.
     */
    static int checksumAndEncrypt(byte[] b) {
        int bit = crcSeed;
        for (int i = 0; i < b.length; i++) {
            b[i] ^= (bit >> 24) & 0xFF;
            bit ^= b[i];
            bit ^= bit << 8;
            bit ^= bit << 16;
            bit ^= bit << 24;
        }
        return bit;
    }

    /**
     * decrypts the bytes in place and returns the checksum of the encrypted bytes.
     *
     * @param b is a byte array with the encrypted data.
     */
    static int checksumAndDecrypt(byte[] b) {
        int bit = crcSeed;
        for (int i = 0; i < b.length; i++) {
            byte temp = b[i];
            b[i] ^= (bit >> 24) & 0xFF;
            bit ^= temp;
            bit ^= bit << 8;
            bit ^= bit << 16;
            bit ^= bit << 24;
        }
        return bit;
    }

    public Span getSpanHelper() {
        return span;
    }

    /**
     * Generates a license object to support some Api functionality.
     *
     * @param p a ProductInfo object
     * @return a license object.
     */
    public NetworkedLicense createManualLicense(Product p) {
        return LicenseFactory.createManualLicense(getSessionId(), p);
    }

    /**
     * Generates a license object to support some Api functionality.
     *
     * @param p         a ProductInfo object
     * @param iListener a event handler for the system
     * @param signedOut a boolean value passed on to the license factory
     * @return a license object.
     */
    public NetworkedLicense createLicense(Product p, EventHandler iListener, boolean signedOut) {
        ElHandler internalListener = new ElHandler(this, iListener);
        return LicenseFactory.createLicense(getSessionId(), p, internalListener, signedOut);
    }

    ///////////////////////////////////////////////////////////////////////////////
    //	Gui-based Serial Number registration
    ///////////////////////////////////////////////////////////////////////////////

    static Class sanctuaryStateClass; // cached SanctuaryState class for the default icon

    /**
     * sets the frame icon, using the default icon if none is given
     */
    private void setFrameIcon(java.awt.Frame frame, Image stockIcon) {
        Image myIcon = (stockIcon != null) ? stockIcon : Images.getImage((sanctuaryStateClass == null) ? (sanctuaryStateClass = classForName("com.borland.sanctuary.lm.sui.SanctuaryState")) : sanctuaryStateClass, "sanctuary.gif");
        try {
            frame.setIconImage(myIcon);
        } catch (Exception x) {
        }
    }

    /**
     * loads an icon and sets it on the frame; without a class the default icon is used
     */
    private Image loadFrameIcon(java.awt.Frame frame, Class stockClass, String iconName) {
        Class source = stockClass;
        String name = iconName;
        if (stockClass == null) {
            source = (sanctuaryStateClass == null) ? (sanctuaryStateClass = classForName("com.borland.sanctuary.lm.sui.SanctuaryState")) : sanctuaryStateClass;
            name = "sanctuary.gif";
        }

        try {
            Image img = Images.getImage(source, name);
            frame.setIconImage(img);
            return img;
        } catch (Exception x) {
            // forget it
        }
        return null;
    }

    /**
     * provides a gui entry point into the serial number registration program.
     * The license file is saved if the wizard saved data.
     *
     * @param messageType An int value passed on to the wizard.
     * @param help        an int value passed on to the wizard.
     * @param owner       an owner for the Modal dialog.
     * @param stockIcon   An image to display as the frame's icon
     * @param panelName   a string passed to the wizard ui setup
     */
    public boolean launchWizard(int messageType, int help, java.awt.Frame owner, Image stockIcon, String panelName) {
        setFrameIcon(owner, stockIcon);
        SanctuaryWizard.uiSetup(panelName);
        SanctuaryWizard wizard = new SanctuaryWizard(this, messageType, help, false);
        WizardDialog dialog = new WizardDialog(owner, wizard);
        dialog.show();
        boolean add_on = wizard.saveData();
        dialog.dispose();
        if (add_on) {
            try {
                saveLicenseFile();
            } catch (SanctException iox) {
            }
        }
        return add_on;
    }

    /**
     * provides a gui entry point into the serial number registration program.
     *
     * @param messageType An int value passed on to the wizard.
     * @param help        an int value passed on to the wizard.
     * @param owner       an owner for the Modal dialog.
     * @param stockIconClass The default icon class to use to display the application icon
     * @param stockIconName The name of the default icon to use to display the application icon
     */
    public boolean launchWizard(int messageType, int help, java.awt.Frame owner, Class stockIconClass, String stockIconName) {
        return launchWizard(messageType, help, owner, stockIconClass, stockIconName, null);
    }

    /**
     * provides a gui entry point into the serial number registration program.
     * The license file is saved if the wizard saved data.
     *
     * @param messageType An int value passed on to the wizard.
     * @param help        an int value passed on to the wizard.
     * @param owner       an owner for the Modal dialog.
     * @param stockIconClass The default icon class to use to display the application icon
     * @param stockIconName The name of the default icon to use to display the application icon
     * @param panelName   a string passed to the wizard ui setup
     */
    public boolean launchWizard(int messageType, int help, java.awt.Frame owner, Class stockIconClass, String stockIconName, String panelName) {
        loadFrameIcon(owner, stockIconClass, stockIconName);
        SanctuaryWizard.uiSetup(panelName);
        SanctuaryWizard wizard = new SanctuaryWizard(this, messageType, help, false);
        WizardDialog dialog = new WizardDialog(owner, wizard);
        dialog.show();
        boolean add_on = wizard.saveData();
        dialog.dispose();
        if (add_on) {
            try {
                saveLicenseFile();
            } catch (SanctException iox) {
            }
        }
        return add_on;
    }

    /**
     * launches the info editor for registration exchange records, with the default
     * set of editable components
     *
     * @param messageType is an int representing what type of message
     * @param help        is an int representing the help flag
     * @param frame       is a Frame for the parenting option
     */
    public void launchInfoEditor(int messageType, int help, java.awt.Frame frame, Class stockIconClass, String stockIconName) {
        launchInfoEditor(messageType, help, frame, stockIconClass, stockIconName, null, 5);
    }

    /**
     * launches the info editor for registration exchange records
     *
     * @param messageType is an int representing what type of message
     * @param help        is an int representing the help flag
     * @param frame       is a Frame for the parenting option
     * @param permissions is a set of flags representing the editor controls
     *                    to enable
     */
    public void launchInfoEditor(int messageType, int help, java.awt.Frame frame, Class stockIconClass, String stockIconName, int permissions) {
        launchInfoEditor(messageType, help, frame, stockIconClass, stockIconName, null, permissions);
    }

    /**
     * launches the info editor for registration exchange records
     *
     * @param messageType is an int representing what type of message
     * @param help        is an int representing the help flag
     * @param frame       is a Frame for the parenting option
     * @param panelName   is a String passed to the editor ui setup
     */
    public void launchInfoEditor(int messageType, int help, java.awt.Frame frame, Class stockIconClass, String stockIconName, String panelName, int permissions) {
        Image stockIcon = loadFrameIcon(frame, stockIconClass, stockIconName);
        InfoEditor.uiSetup(panelName);
        InfoEditor editor = new InfoEditor(frame, this, messageType, help, true, stockIcon, permissions);
        editor.setVisible(true);
        editor.dispose();
    }

    /**
     * @param messageType
     * @param help
     * @param frame
     * @param stockIconClass
     * @param stockIconName
     * @param panelName
     */
    public void launchInfoEditor(int messageType, int help, java.awt.Frame frame, Class stockIconClass, String stockIconName, String panelName) {
        launchInfoEditor(messageType, help, frame, stockIconClass, stockIconName, panelName, 5);
    }

    /**
     * launches the info editor for registration exchange records
     *
     * @param messageType is an int representing what type of message
     * @param help        is an int representing the help flag
     * @param frame       is a Frame for the parenting option
     * @param stockIcon   is a Image representing the default icon.
     */
    public void launchInfoEditor(int messageType, int help, java.awt.Frame frame, java.awt.Image stockIcon, String panelName) {
        launchInfoEditor(messageType, help, frame, stockIcon, panelName, 5);
    }

    /**
     * launches the info editor for registration exchange records
     *
     * @param messageType is an int representing what type of message
     * @param help        is an int representing the help flag
     * @param frame       is a Frame for the parenting option
     * @param stockIcon   is a Image representing the default icon.
     * @param permissions is a set of flags representing the editor controls
     */
    public void launchInfoEditor(int messageType, int help, java.awt.Frame frame, java.awt.Image stockIcon, String panelName, int permissions) {
        setFrameIcon(frame, stockIcon);
        InfoEditor.uiSetup(panelName);
        InfoEditor editor = new InfoEditor(frame, this, messageType, help, true, stockIcon, permissions);
        editor.setVisible(true);
        editor.dispose();
    }

    /**
     * launches the text wizard for adding serial numbers.
     *
     * @param messageType is an int passed on to the text wizard
     * @param modeBits    is an int passed on to the text wizard
     */
    public void launchTextWizard(int messageType, int modeBits) {
        // first tries a direct registration; the end of input ends it too
        boolean registered = false;
        try {
            registered = TextWizard.directTextRegister(this, messageType, modeBits);
        } catch (java.util.NoSuchElementException e) {
        }
        if (!registered) {
            // otherwise print the offline instructions
            String msg = getTextWizardInstructions(80);
            System.out.println(msg);
        }
    } // launchTextWizard

    /**
     * returns the offline registration instruction
     *
     * @param width is an int of how many character to use in each line
     * @return a String representing the directions
     */
    public String getTextWizardInstructions(int width) {
        String directions = TextWizard.offlineRegistrationInstruction(this);
        return TextWizard.formatStringForConsole(directions, width);
    } // getTextWizardInstructions

    /**
     * asks a single textwizard question.
     *
     * @return a boolean value for the question.
     */
    public boolean askTextWizardQuestion(String message, String trueText, String falseText, Boolean defaultChoice) {
        return TextWizard.askBooleanQuestion(message, trueText, falseText, defaultChoice);
    }

    /**
     * registers a serial number with the registration service and imports the returned slip.
     *
     * @param serialNumber is a serialNumber for registration.
     * @param serialKey    is the key of the serial number
     * @param userName     a user name of the new user
     * @param organization a string for the name of the organization
     * @param comment      a string for the optional comment field
     * @param host         is a String name of the proxy host
     * @param port         is a String version of the proxy port
     * @param userid       is a proxy user name
     * @param passwd       is a String of the proxy user password
     * @return a message for the result; empty if no message is available.
     */
    public String registerLocal(String serialNumber, String serialKey, String userName, String organization, String comment,
                                String host, String port, String userid, String passwd) {
        // repair keys to a common format
        if (serialNumber != null) {
            serialNumber = serialNumber.toUpperCase();
        }

        if (serialKey != null) {
            serialKey = serialKey.toUpperCase();
        }

        SerialNumber key = putSerial(serialNumber, serialKey);
        if (key == null) {
            return Res.invalidSerialNumber;
        }
        String retVal = "";
        boolean success = false;
        int registerSessionId = getSessionId();

        ContactRecord rec = null;

        // a proxy is only used if host and port are given
        if (host != null && host.trim().length() > 0 && port != null && port.trim().length() > 0) {
            rec = new ContactRecord(host, port, userid, passwd);
        }

        RegistrationClient http = new RegistrationClient();
        http.setProxy(rec);
        http.setRegisterMode(1);
        http.setSessionLock(registerSessionId);
        KeyValue[] pair = new KeyValue[1];
        pair[0] = new KeyValue(serialNumber, serialKey);
        LicenseBase tier = new LicenseBase(userName, organization, comment);

        http.setMemberInfo(tier);
        String msg = http.buildRequest(pair);
        if (msg == null) {
            retVal = http.getErrorMessage();
        } else {
            success = http.submitSecureRequest(msg);
            if (!success) {
                retVal = http.getErrorMessage();
            } else {
                SignedSlip signs[] = http.getSlips();
                if (signs == null) {
                    retVal = http.getErrorMessage();
                } // processed the request - but no slips
                else {
                    SignedSlip s = signs[0];
                    try {
                        importSlip(s);
                        String packageTitle = s.getPackageTitle();
                        if (packageTitle != null && packageTitle.length() > 0) {
                            retVal = Res.registrationSuccessful + packageTitle;
                        }
                    } catch (Exception x) {
                        return x.getMessage() + " " + s.getEnvelopeValue("licensed.serialno") + '\n';
                    }
                }
            }
        }
        return retVal;
    } // register

    /**
     * registers a serial number with the registration service for another session.
     *
     * @param serialNumber is a serialNumber for registration.
     * @param serialKey    is the key of the serial number
     * @param userName     a user name of the new user
     * @param organization a string for the name of the organization
     * @param comment      a string for the optional comment field
     * @param host         is a String name of the proxy host
     * @param port         is a String version of the proxy port
     * @param userid       is a proxy user name
     * @param passwd       is a String of the proxy user password
     * @param sessionLock  is the session id the slip is bound to
     * @return a string containing the signed slip, or an error message
     */
    public String registerRemote(String serialNumber, String serialKey, String userName, String organization, String comment,
                               String host, String port, String userid, String passwd, int sessionLock) {
        // repair keys to a common format
        if (serialNumber != null) {
            serialNumber = serialNumber.toUpperCase();
        }

        if (serialKey != null) {
            serialKey = serialKey.toUpperCase();
        }

        String retVal = "";
        boolean success = false;
        ContactRecord rec = null;

        // a proxy is only used if host and port are given
        if (host != null && host.trim().length() > 0 && port != null && port.trim().length() > 0) {
            rec = new ContactRecord(host, port, userid, passwd);
        }

        RegistrationClient http = new RegistrationClient();

        http.setProxy(rec);
        http.setRegisterMode(1);
        http.setSessionLock(sessionLock);
        KeyValue[] pair = new KeyValue[1];
        pair[0] = new KeyValue(serialNumber, serialKey);
        LicenseBase tier = new LicenseBase(userName, organization, comment);

        http.setMemberInfo(tier);
        String msg = http.buildRequest(pair);
        if (msg == null) {
            retVal = http.getErrorMessage();
        } else {
            success = http.submitSecureRequest(msg);
            if (!success) {
                retVal = http.getErrorMessage();
            } else {
                SignedSlip[] signs = http.getSlips();
                if (signs == null || signs.length != 1) {
                    retVal = http.getErrorMessage();
                } // processed the request - but not a single slip
                else {
                    retVal = http.getLastSlip(); // it should be a single slip.
                }
            }
        }

        return retVal;
    } // register

    /**
     * loads a class by name.
     *
     * @param s is a string - the class name to load
     * @return the class
     * @throws NoClassDefFoundError if the class cannot be found
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
