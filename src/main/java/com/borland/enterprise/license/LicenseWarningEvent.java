package com.borland.enterprise.license;

/**
 *
 * Used to return a warning event related to the license status.
 * Not technically an exception, but needs to be handled.
 *
 * @see LicenseEvent
 * @see LicenseOkEvent
 * @see LicenseManager#registerListener(int, LicenseListener,
 * Object)
 */
public class LicenseWarningEvent extends LicenseEvent {
    /**
    * Constructor for LicenseWarningEvent event.
    *
    * @param type Information type of the event.
    * @param p_description Description of the particular event that happened.
    */
    public LicenseWarningEvent(int type, String p_description) {
    	super(type, p_description);
        this.type = type;
    }
}
