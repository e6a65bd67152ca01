package com.borland.sanctuary.el;

import com.borland.sanctuary.c4.NetworkedLicense;

/**
 * Sends the heartbeats of a licence at the proxy's interval. While the
 * server cannot be reached, the grace period runs down; the handler gets
 * event 2 when the connection is lost, -1 for each failed heartbeat,
 * 0 when the connection is back and 15 when the grace period is used up.
 */
class HeartbeatTimer extends Thread
{
  static final long DEFAULT_INTERVAL = 60000;

  LicenseProxy heartbeat;

  NetworkedLicense license;

  SanctHandler handler;

  long licenseId;

  volatile boolean running = true;

  public HeartbeatTimer(LicenseProxy heartbeat, NetworkedLicense license,
                        SanctHandler handler, long licenseId)
  {
    super("HeartbeatTimer");
    this.heartbeat = heartbeat;
    this.license   = license;
    this.handler   = handler;
    this.licenseId = licenseId;
  }

  /**
   * Stops the timer; a heartbeat in progress is finished.
   */

  public void terminate()
  {
    running = false;
    interrupt();
  }

  public void run()
  {
    boolean connected = true;

    while (running)
    {
      long interval = heartbeat.getInterval();
      if (interval <= 0) interval = DEFAULT_INTERVAL;

      try
      {
        sleep(interval);
      }
      catch (InterruptedException e)
      {
        break;
      }
      if (!running) break;

      if (license.heartbeat() == 0)
      {
        if (!connected)
        {
          heartbeat.setGracePeriodLeft(heartbeat.getGracePeriodLimit());
          handler.handleEvent(0, license, heartbeat);
          connected = true;
        }
        if (license.getLicenseId() != licenseId)
        {
          licenseId = license.getLicenseId();
          handler.handleEvent(16, license, heartbeat);
        }
        continue;
      }

      long left = heartbeat.getGracePeriodLeft() - interval;
      if (left < 0) left = 0;
      heartbeat.setGracePeriodLeft(left);

      if (connected)
      {
        connected = false;
        handler.handleEvent(2, license, heartbeat);
      }

      // a return of 1 means the error is fatal
      if (handler.handleEvent(-1, license, heartbeat) == 1) break;

      if (left == 0)
      {
        handler.handleEvent(15, license, heartbeat);
        break;
      }
    }
    running = false;
  }
}
