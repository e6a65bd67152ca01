package com.borland.enterprise.license;

/**
* All classes that wish to handle LicenseEvent objects must implement this
* interface. The object must implement a handler for the event listener.
*
* In order to use, register this listener using the
* {@link LicenseManager#registerListener(int, LicenseListener, Object) LicenseManager.registerListener} method.
*
*    @see LicenseManager#registerListener(int, LicenseListener, Object)
*/
public interface LicenseListener {
    /**
    *
    * Handle all results of all LicenseEvents returned.
    *
    * @param licenseEvent The LicenseEvent object being returned.
    *
    * @see LicenseOkEvent
    * @see LicenseWarningEvent
    * @see LicenseErrorEvent
    *
    */
    public void handleLicenseEvent(LicenseEvent licenseEvent);
}
