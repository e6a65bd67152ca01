/*
 * Receives Sanctuary C4 license callbacks and turns them into LicenseOkEvent, LicenseWarningEvent
 * or LicenseErrorEvent notifications on the owning LicenseHandlerImpl, logging each step through
 * its static log. handleEvent dispatches on the event code. Code -1 is delegated to handleError,
 * which classifies the license's error code and chooses the value returned to Sanctuary. The
 * manager is used only to obtain the Span helper that formats remaining borrow time.
 */
package com.borland.enterprise.license.bes;

import com.borland.enterprise.license.LicenseErrorEvent;
import com.borland.enterprise.license.LicenseOkEvent;
import com.borland.enterprise.license.LicenseWarningEvent;
import com.borland.sanctuary.c4.EventHandler;
import com.borland.sanctuary.c4.NetworkedLicense;
import com.borland.sanctuary.c4.SanctLicenseManager;
import com.borland.sanctuary.c4.ServerHeartbeat;
import com.borland.sanctuary.c4.Span;

import java.text.MessageFormat;

/**
 *
 * Handles the sanctuary events. Triggers the intended
 * response.
 *
 */
class BesEventHandler implements EventHandler {
	/** the Sanctuary license manager */
	SanctLicenseManager manager;
	
	/** last event */
	long lastEvent = -1;
	
	/** owning license handler */
	LicenseHandlerImpl handler;
	
	/** ctor */
	BesEventHandler(SanctLicenseManager thismanager, LicenseHandlerImpl handler) {
		this.manager = thismanager;
		this.handler = handler;
	}		


	/**
	 * Dispatches a Sanctuary license event, notifying the listeners of the handler.
	 */
    public int handleEvent(int event, NetworkedLicense license, ServerHeartbeat heartbeat, int rc)
    {
        // Only the 1010 branch uses the span, to render getBorrowingLeft as text.
        Span span = manager.getSpanHelper();

        LicenseHandlerImpl.log("EventHandler.handleEvent() : Event=" + event);

        switch (event)
        {
            case -1:
                // The incoming rc is replaced by handleError's 0, 1 or 2. Every other event
                // returns the caller's rc unchanged.
                rc = handleError(license, heartbeat);
                break;

            case 0:
                // Info type 0 matches INFO_TYPE_EVENT_OK. The description is null, so listeners
                // cannot read text from this event.
                handler.notifyListeners(new LicenseOkEvent(0,
                        null));
                LicenseHandlerImpl.log("EventHandler.handleEvent(4): " +
                        "Established license server connection");
                break;

            case 15:
                long time = license.getBorrowingLeft();
                // A positive remaining borrow time, e.g. 5, only logs. Zero or a negative value
                // sends error type 16 (INFO_TYPE_SERVER_FAILURE) to the listeners.
                if (time > 0) {
                    LicenseHandlerImpl.log("EventHandler.handleEvent(1): borrow license"
                            );
                }
                else {
                    LicenseHandlerImpl.log("EventHandler.handleEvent(2): can not borrow "
                        + "license"
                        );
                    handler.notifyListeners(new LicenseErrorEvent(16,
                        LicenseHandlerException.SERVER_FAILURE));
                }
                break;

            case 1010:
                // This branch only logs; listeners are not notified for event 1010.
                String msg = MessageFormat.format("Server connection lost, "
                        + "time remaining: {0}",
                        span.getString(license.getBorrowingLeft(),
                                   28, 0, 0));
                LicenseHandlerImpl.log("EventHandler.handleEvent(3): " + msg);
                break;

            default:
                break;
        }

    return rc;
    }

    /**
     * Maps the license error code to the result handleEvent returns: 2 for code 0, 0 after a
     * warning, and 1 after an error event.
     */
    int handleError(NetworkedLicense license, ServerHeartbeat heartbeat )
    {
        switch (license.getErrorCode())
        {
            case 0:
                    return 2;

            case 1:
            case 2:
            case 3:
            case 5:
            case 9:
                        LicenseHandlerImpl.log("EventHandler.handleError(1): " +
                                license.getErrorMessage());
    	                // Type 27 matches INFO_TYPE_SANCT_RUNTIME_EVENT_1. The Sanctuary error
    	                // message is appended to the prefix text.
    	                handler.notifyListeners(new LicenseErrorEvent(27,
                        LicenseHandlerException.
                        SANCT_RUNTIME_EVENT_1 +
                        license.getErrorMessage()));
                return 1;

            case 4:
            case 6:
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
                // server connection dropped: warn the listeners and keep running
                    long remainingTime = heartbeat == null ?
                        0 : heartbeat.getGracePeriodLeft();

                    LicenseHandlerImpl.log("EventHandler.handleError(2): " +
                            license.getErrorMessage());

                    // ret stays 0, so a dropped connection is reported to listeners as warning
                    // type 17 and not as an error.
                    int ret = 0;

                    // remainingTime/1000 is integer division, e.g. 90500 logs as 90 sec. A null
                    // heartbeat logs 0.
                    LicenseHandlerImpl.log("EventHandler.handleError(2-2): " +
                            "server connection down. " +
                            (remainingTime/1000) + " sec remaining");

                    handler.notifyListeners(new LicenseWarningEvent(17,
                            LicenseHandlerException.EVENT_WARNING_SERVER_DROPPED));

                    return ret;
            default:
                    LicenseHandlerImpl.log("EventHandler.handleError(3): "
                            + license.getErrorMessage());
                    // Any error code not listed above, e.g. 13, reports type 19
                    // (INFO_TYPE_EVENT_ERROR_UNKNOWN_ERROR) with the Sanctuary message appended.
                    handler.notifyListeners(new LicenseErrorEvent(19,
                            LicenseHandlerException.
                            EVENT_ERROR_UNKNOWN_ERROR +
                            license.getErrorMessage()));
                    return 1;
        }
    }
}
