package com.borland.enterprise.license.bes;

import com.borland.enterprise.license.LicenseErrorEvent;

import java.util.TimerTask;

/**
 * Notifies listeners that the license term has expired.
 *
 */
class LicenseHandlerImplClosure2 extends TimerTask
{
    private final LicenseHandlerImpl outer;

    /**
     * Creates the task.
     *
     * @param caller The license handler whose listeners are notified.
     */
    LicenseHandlerImplClosure2(LicenseHandlerImpl caller)
    {
        // Save our caller so we can do the notifications from in here
        outer = caller;
    }

    /**
    * Fire off the event that the license term expired.
    */
    public void run()
    {
        LicenseErrorEvent e = new LicenseErrorEvent(22,
                LicenseHandlerException.TERM_EXPIRED);

        for (int i = 0; i < 1; ++i)
            outer.notifyListeners(e);
    }
}
