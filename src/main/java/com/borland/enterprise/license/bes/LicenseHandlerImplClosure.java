package com.borland.enterprise.license.bes;

import com.borland.enterprise.license.LicenseErrorEvent;

import java.util.TimerTask;

/**
 * Notifies listeners that the development license term has been exceeded.
 *
 */
class LicenseHandlerImplClosure extends TimerTask
{
    private final LicenseHandlerImpl outer;
    /**
    * Creates the task.
    *
    * @param caller The license handler whose listeners are notified.
    */
    LicenseHandlerImplClosure(LicenseHandlerImpl caller)
    {
        // Save our caller so we can do the notifications from in here
        outer = caller;
    }

    /**
    * Fire off the event that the development term was exceeded.
    */
    public void run()
    {
        LicenseErrorEvent e = new LicenseErrorEvent(21,
                LicenseHandlerException.
                EXCEED_DEVELOMENT_TERM
                );

        for (int i = 0; i < 1; ++i)
            outer.notifyListeners(e);
    }
}
