package com.borland.enterprise.license.bes;

import com.borland.enterprise.license.LicenseException;

/**
 * 
 *
 * Exceptions for the implementation of LicenseHandler using the
 * underlying Sanctuary licensing mechanisms.
 */
public class LicenseHandlerException extends LicenseException
{
    
    public LicenseHandlerException(int type, String description){
        super(type, description);
    }
}
