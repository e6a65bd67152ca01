/*
 * Reacts to license events for a TimeServer. Error and warning events print their description to
 * standard error. An error event also sets TimeServer._shutdown and shuts the server down; other
 * events are ignored.
 */
package com.borland.vbroker.CosTime;

import com.borland.enterprise.license.LicenseErrorEvent;
import com.borland.enterprise.license.LicenseEvent;
import com.borland.enterprise.license.LicenseListener;
import com.borland.enterprise.license.LicenseWarningEvent;

public class CosTimeLicenseListener implements LicenseListener {

    private TimeServer server;

    public CosTimeLicenseListener(TimeServer server) {
	this.server = server;
    }

    public void handleLicenseEvent(LicenseEvent event) {

	if (event instanceof LicenseErrorEvent ||
	    event instanceof LicenseWarningEvent) {

	    System.err.println(event.getEventDescription());
	    if (event instanceof LicenseErrorEvent) {
		System.err.println("Shutting down VisiTime..");
		try {
		    TimeServer._shutdown = true;
		    server.shutdown(true);
		}
		finally {
		    if (!server.isInProc()) {
                System.exit(1);
            }
		}
	    }
	}
    }

}
