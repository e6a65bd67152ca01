/*
 * Maps a numeric product id to a LicenseHandler that is loaded by reflection, so neither
 * implementation class is linked at compile time. LicenseManager.init calls it and caches the
 * result behind its inited flag. Every failure, whether a failed load or an unknown id, becomes a
 * LicenseException with info type 28 (INFO_TYPE_LM_INTERNAL) and the id formatted into the
 * message.
 */
package com.borland.enterprise.license;

import java.text.MessageFormat;

/**
 * Factory for loading the license handler of a product.
 *
 */

class LicenseHandlerFactory {

    /**
     * Factory entry
     *
     */
    public static LicenseHandler getLicenseHandler(int productId)
    	throws LicenseException {
        switch(productId){
            case 5006: {
            	/* use Sanctuary-C4 based license manager */
                try {
                    Class cl =
                        Class.forName("com.borland.enterprise.license.bes.LicenseHandlerImpl");
                    // newInstance needs an accessible no-argument constructor. Any failure,
                    // including a ClassCastException when the class is not a LicenseHandler, lands
                    // in the catch below.
                    return (LicenseHandler)cl.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new LicenseException(28,
                            new MessageFormat(LicenseException.INTERNAL_LOAD_PRODUCT).format(new String[]{String.valueOf(productId)}));
                }
            }
            
            case 5500: {
                try {
                    Class cl =
                        Class.forName("com.borland.enterprise.license.janeva.LicenseHandlerImpl");
                    return (LicenseHandler)cl.newInstance();
                } catch (Exception e) {
                    throw new LicenseException(28,
                            new MessageFormat(LicenseException.INTERNAL_LOAD_PRODUCT1).format(new String[]{String.valueOf(productId)}));
                }
            }

        }

        // Reached only when no case matched, e.g. productId 42, because both cases either return
        // or throw.
        throw new LicenseException(28,
                new MessageFormat(LicenseException.INTERNAL_PROD_NOT_SUPPORT).format(new String[]{String.valueOf(productId)}));
    }
}
