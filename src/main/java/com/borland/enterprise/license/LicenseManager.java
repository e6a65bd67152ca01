package com.borland.enterprise.license;

import java.text.MessageFormat;
import java.util.Vector;

/**
* <p>
* Central API for accessing the license information for the product
*
*/
public class LicenseManager {

    /** Initialization flag */
    private static boolean inited = false;

    /** The license implementation from which we extend */
    private static LicenseHandler lmImpl;

    /** The vector listening for LicenseEvents to be triggered */
    private static Vector listeners;

    /**
     * The 'lock' Object used by the synchronize() calls in various methods
     */
    private final static Object lock = new Object();

    /**
    * Checks a licenses validity. Returns true if the license
    * is currently an active license.
    *
    *
    * @param productID Valid product ID supported by this release of this product's licensing protocol.
    *
    * @return <code>true</code> if product is licensed <code>false</code> otherwise.
    *
    * @see #isFeatureEnabled(int, int, java.lang.Object)
    * @see #getFeatureData(int, int, java.lang.Object)
    * @see #getLicenseInfo(int)
    * @see #registerListener(int, LicenseListener, Object)
    * @throws LicenseException if LicenseManager cannot be initialized.
    */
    public static boolean isProductLicensed(int productID)
        throws LicenseException {
        init(productID);
        return lmImpl.isProductLicensed();
    }

    /**
     *
     * Checks if a feature is enabled.
     *
     * @param productID Valid product ID supported by this release of this product's licensing protocol.
     * @param meta_name meta_name of the feature to test.
     * @param p_obj problem specific object that may be required for resource locating
     *
     * @return boolean value, where <code>true</code> is a positive match if the feature is a boolean feature.
     *
     * @see #isProductLicensed(int)
     * @see #getFeatureData(int, int, java.lang.Object)
     * @see #getFeatureDescription(int, int)
     * @see #getLicenseInfo(int)
     * @see #registerListener(int, LicenseListener, Object)
     * @throws LicenseException if LicenseManager cannot be initialized.
     *
     */
    public static boolean isFeatureEnabled(int productID, int meta_name, Object p_obj)
        throws LicenseException {
        init(productID);
        return lmImpl.isFeatureLicensed(meta_name, p_obj);
    }

    /**
     *
     * Returns the result of a feature value as distinguished
     * by the meta_name. This is a numeric version of the
     * <CODE>isFeatureEnabled()</CODE> call.
     *
     * @param productID Valid product ID supported by this release of this product's licensing protocol.
     * @param meta_name meta_name Feature meta_name name to check the value on.
     * @param p_obj problem specific object that may be required for resource locating
     *
     * @return Long value of the given feature identified by <code>meta_name</code>.
     *
     * @see #isProductLicensed(int)
     * @see #isFeatureEnabled(int, int, java.lang.Object)
     * @see #getFeatureDescription(int, int)
     * @see #getLicenseInfo(int)
     * @see #registerListener(int, LicenseListener, Object)
     * @throws LicenseException if LicenseManager cannot be initialized.
     */
    public static long getFeatureData(int productID, int meta_name, Object p_obj)
        throws LicenseException {
        init(productID);
        return lmImpl.getMetaInfo(meta_name, p_obj);
    }

    /**
     *
     * Returns the text description of the feature specified by <CODE>meta_name</CODE>
     *
     * @param productID Valid product ID supported by this release of this product's licensing protocol.
     * @param meta_name Feature meta_name name to check the value on.
     *
     * @return Name of the given feature identified by <code>meta_name</code>.
     *
     * @see #isProductLicensed(int)
     * @see #isFeatureEnabled(int, int, java.lang.Object)
     * @see #getFeatureData(int, int, java.lang.Object)
     * @see #getLicenseInfo(int)
     * @see #registerListener(int, LicenseListener, Object)
     * @throws LicenseException if LicenseManager cannot be initialized.
     */
    public static String getFeatureDescription(int productID, int meta_name)
        throws LicenseException {
        init(productID);
        return lmImpl.getMetaDescription(meta_name);
    }

    /**
    * Returns LicenseInfo object describing the current license.
    *
    * Example:
    * <pre>
    * int meta_name = 1;
    *
    * public boolean test(LicenseInfo li)
    * {
    *    Integer name = new Integer(meta_name);
    *
    *    if(li.licenseDetails.containsKey(name))
    *    {
    *        String      value = (String) li.licenseDetails.get(name);
    *        return true;
    *    }
    *    return false;
    * }
    * </pre>
    *
    * @param productID Valid product ID supported by this release of this product's licensing protocol.
    * @return LicenseInfo provided by the license implementation.
    *
    *
    * @see #isProductLicensed(int)
    * @see #isFeatureEnabled(int, int, java.lang.Object)
    * @see #getFeatureData(int, int, java.lang.Object)
    * @see #getFeatureDescription(int, int)
    * @see #registerListener(int, LicenseListener, Object)
    * @throws LicenseException if LicenseManager cannot be initialized.
    */
   public static LicenseInfo getLicenseInfo(int productID)
        throws LicenseException {
        init(productID);
        return lmImpl.getLicenseInfo();
    }

    /**
    *
    * Registers a LicenseListener. If an event occurs during the running
    * of the product which causes an Exception to occur or is otherwise
    * invalid, the LicenseListener will be notified of the event.
    *
    * @param productID Valid product ID supported by this release of this product's licensing protocol.
    * @param listener The LicenseListener object being registered.
    * @param productProperties object that may contain information about things like location, current user, name, etc.
    *
    * @see #isProductLicensed(int)
    * @see #isFeatureEnabled(int, int, java.lang.Object)
    * @see #getFeatureData(int, int, java.lang.Object)
    * @see #getFeatureDescription(int, int)
    * @see #getLicenseInfo(int)
    * @see #unregisterListener(LicenseListener)
    * @see #unregisterAll()
    */
    public static void registerListener(int productID,
                                        LicenseListener listener,
                                        Object productProperties) {

        try {
            init(productID);
        }
        catch(LicenseException licenseException) {
        }
        lmImpl.register(listener, productProperties);
    }

    /**
    *
    * Un-registers a LicenseListener. The LicenseListener will no longer
    * be notified of events.
    *
    * @param listener The LicenseListener object being un-registered.
    *
    * @see #isProductLicensed(int)
    * @see #isFeatureEnabled(int, int, java.lang.Object)
    * @see #getFeatureData(int, int, java.lang.Object)
    * @see #getFeatureDescription(int, int)
    * @see #getLicenseInfo(int)
    * @see #registerListener(int, LicenseListener, Object)
    */
    public static void unregisterListener(LicenseListener listener) {
        lmImpl.unregister(listener);
    }

    /**
    *
    * Returns application's LicenseListener vector.
    *
    * @return A vector of all LicenseListeners listening on application.
    *
    * @see #isProductLicensed(int)
    * @see #isFeatureEnabled(int, int, java.lang.Object)
    * @see #getFeatureData(int, int, java.lang.Object)
    * @see #getFeatureDescription(int, int)
    * @see #getLicenseInfo(int)
    * @see #registerListener(int, LicenseListener, Object)
    * @see #unregisterListener(LicenseListener)
    */
    private static Vector getAllListeners() {
        return listeners;
    }

    /**
    *
    * unregister()s all listening LicenseListener objects
    * in one fell swoop.
    *
    * @see #isProductLicensed(int)
    * @see #isFeatureEnabled(int, int, java.lang.Object)
    * @see #getFeatureData(int, int, java.lang.Object)
    * @see #getFeatureDescription(int, int)
    * @see #getLicenseInfo(int)
    * @see #registerListener(int, LicenseListener, Object)
    */
    private static void unregisterAll() {
        listeners.removeAllElements();
    }

    /**
    *
    * Initializes the license manager, and loads the module to be used
    *
    * @param productID Valid product ID supported by this release of this product's licensing protocol.
    *
    * @see #shutdown()
    * @see #isProductLicensed(int)
    * @see #isFeatureEnabled(int, int, java.lang.Object)
    * @see #getFeatureData(int, int, java.lang.Object)
    * @see #getFeatureDescription(int, int)
    * @see #getLicenseInfo(int)
    * @throws LicenseException if the product is not supported.
    */
    public static void init(int productID) throws LicenseException {
        synchronized ( lock ) {
            if (inited) {
                return;
            }

            lmImpl = LicenseHandlerFactory.getLicenseHandler(productID);
            if (lmImpl == null) {
                throw new LicenseException(28,
                        new MessageFormat(LicenseException.INTERNAL_LOAD_PRODUCT).format(new String[]{String.valueOf(productID)}));
            }
            inited = true;
        }
    }

    /**
    *
    * Shuts down the loaded license implementation, if any.
    *
    * @see #init(int)
    * @see #isProductLicensed(int)
    * @see #isFeatureEnabled(int, int, java.lang.Object)
    * @see #getFeatureData(int, int, java.lang.Object)
    * @see #getFeatureDescription(int, int)
    * @see #getLicenseInfo(int)
    */
    public static void shutdown() {
    	if (lmImpl != null) {
    		lmImpl.shutdown();
    	}
    }
}
