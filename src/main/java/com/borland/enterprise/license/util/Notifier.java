/*
 * Public front for one NotificationThread, started as soon as the Notifier is built; listener and
 * event calls pass straight through to it.
 */
package com.borland.enterprise.license.util;

import com.borland.enterprise.license.LicenseEvent;
import com.borland.enterprise.license.LicenseListener;

/**
 * Dispatches license events to registered listeners on a background thread.
 */
public class Notifier

{
    /**
     * The names given to the notification and worker threads.
     */
    public static final String LmNotificationThread = "LmNotificationThread";
    public static final String LmWorkerThread = "LmWorkerThread";
    private NotificationThread n_thread;

  public Notifier()
  {
    this(0L);
  }

  /**
   * A timeout of 0 selects the thread's default of 90000 ms per listener.
   */
  public Notifier(long timeout)
  {
    if (timeout != 0L)
      n_thread = new NotificationThread(timeout);
    else
      n_thread = new NotificationThread();
    n_thread.start();
  }

  public void addListener(LicenseListener l)
  {
    n_thread.addListener(l);
  }

  public void removeListener(LicenseListener l)
  {
    n_thread.removeListener(l);
  }

  public void removeAllListeners()
  {
    n_thread.removeAllListeners();
  }

  public void addLicenseEvent(LicenseEvent e)
  {
    n_thread.addLicenseEvent(e);
  }

}
