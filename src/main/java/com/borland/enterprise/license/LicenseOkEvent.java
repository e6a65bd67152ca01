package com.borland.enterprise.license;

/**
 *
 * Used to return a non-error event related to the license status.
 *
 * @see LicenseEvent
 * @see LicenseWarningEvent
 * @see LicenseManager#registerListener(int, LicenseListener,
 * Object)
 */
public class LicenseOkEvent extends LicenseEvent {
    /**
    * Constructor for LicenseOkEvent event.
    *
    * @param type Information type of the event.
    * @param p_description Description of the particular event that happened.
    */
    public LicenseOkEvent(int type, String p_description) {
    	super(type, p_description);
        this.type = type;

    }
}
