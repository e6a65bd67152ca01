package com.borland.sanctuary.el;

import com.borland.sanctuary.c4.NetworkedLicense;
import com.borland.sanctuary.c4.Product;
import com.borland.sanctuary.c4.ServerHeartbeat;

/**
 * A wrapper class that implements the NetworkedLicense interface
 * and wraps a NetworkedLicense instance. It also provides the 
 * ServerHeartbeat interface
 */
class LicenseProxy implements NetworkedLicense, ServerHeartbeat
{
  NetworkedLicense delegate;

  SanctHandler handler;


  long interval         = 0;

  long gracePeriodLimit = 0;

  long gracePeriodLeft  = 0;

  Object lock           = new Object();

  boolean started       = false;

  HeartbeatTimer heartbeatThread;

  boolean alwaysStart;

  public LicenseProxy(NetworkedLicense delegate, SanctHandler handler,
                      boolean alwaysStart, long gracePeriodLeft,
                      long interval)
  {
    this.delegate       = delegate;
    this.handler        = handler;
    this.gracePeriodLeft = gracePeriodLeft;
    this.gracePeriodLimit     = gracePeriodLeft;
    this.interval       = interval;
    this.alwaysStart    = alwaysStart;
  }

  /**
   * Delegate
   * @param licenseId long
   */

  public void setLicenseId(long licenseId)
  {
    delegate.setLicenseId(licenseId);
  }

  /**
   * Delegate
   * @return long
   */

  public long getLicenseId()
  {
    return delegate.getLicenseId();
  }

  /**
   * Delegate
   * @param imprintId long
   */

  public void setImprintId(long imprintId)
  {
    delegate.setImprintId(imprintId);
  }

  /**
   * Delegate
   * @param productInfo Product
   */

  public void setProductInfo(Product productInfo)
  {
    delegate.setProductInfo(productInfo);
  }

  /**
   * Delegate
   * @return Product
   */

  public Product getProductInfo()
  {
    return delegate.getProductInfo();
  }

  /**
   * Delegate
   * @param host String
   */

  public void setHost(String host)
  {
    delegate.setHost(host);
  }

  /**
   * Delegate
   * @param port int
   */

  public void setPort(int port)
  {
    delegate.setPort(port);
  }

  /**
   * Delegate
   * @param host String
   * @param port int
   */

  public void setBackup(String host, int port)
  {
    delegate.setBackup(host, port);
  }

  /**
   * Delegate
   * @param userName String
   */

  public synchronized void setCoUserName(String userName)
  {
    delegate.setCoUserName(userName);
  }

  /**
   * Delegate
   * @param hostName String
   */

  public synchronized void setCoHostName(String hostName)
  {
    delegate.setCoHostName(hostName);
  }

  /**
   * Delegate
   * @return String
   */

  public synchronized String getCoUserName()
  {
    return delegate.getCoUserName();
  }

  /**
   * Delegate
   * @return String
   */

  public synchronized String getCoHostName()
  {
    return delegate.getCoHostName();
  }

  /**
   * Create the heartbeat timer once for this proxy.
   * @param licenseId long
   */

  private void startHeartbeat(long licenseId)
  {
    /*
     * Make sure if we do this once, we will not do it again because
     * the license id has changed after a borrow. One cannot have
     * multiple heartbeat timers running.
     */

    synchronized (lock)
    {
      if (heartbeatThread == null)
      {
        heartbeatThread = new HeartbeatTimer(
          this, this, handler, licenseId );
      }
    }
  }

  /**
   * Starts the heartbeat timer if it is not running yet and either
   * alwaysStart is set or the last request succeeded. The handler
   * may veto the start.
   * @param error int
   * @return int
   */
 
  private int startIfNeeded( int error )
  {
    synchronized (lock)
    {
      if (heartbeatThread != null && !started)
      {
        boolean start;

        // one possibility of starting is alwaysStart
        // other possibility is we have a successful return code(0)
        if (!alwaysStart)
        {
          start = (error==0);
        }else
        {
          start = true;
        }

        if (start)
        {
          // event 5: timer start
          if (handler.handleEvent(
            5, delegate, this)!=1)
          {
            heartbeatThread.setDaemon(true);
            heartbeatThread.start();
            started = true;
          }
        }
      }
    }

    return error;
  }

  /**
   * Check for if the license id has changed for the delegate and the
   * error code is success, i.e. 0. This indicates the heartbeats 
   * need to be looking for a different license id.
   * @param licenseId long - The last known persistent license id
   * @param error int - The last return code of a request
   * @return int
   */

  private int checkLicenseChange( long licenseId, int error )
  {
    if (error==0 && licenseId!=delegate.getLicenseId())
    {
      // event 16: license id changed
      handler.handleEvent(
        16, delegate, this);
    }

    return error;
  }

  /**
   * Wrapper around delegate checkout. Check to see if the license
   * id has changed.
   * @return int
   */
 
  public synchronized int checkout()
  {
    long before = delegate.getLicenseId();

    startHeartbeat(before);

    return startIfNeeded(
      checkLicenseChange( before, 
        delegate.checkout()));
  }
  
  /**
   * Wrapper around delegate borrow. Again, need to check for
   * license id change
   * @param minutes long
   * @param user1 String
   * @return int
   */

  public synchronized int borrow(long minutes, String user1)
  {
    long before = delegate.getLicenseId();

    startHeartbeat(before);

    return startIfNeeded(
      checkLicenseChange( before, 
        delegate.borrow(minutes, user1)));
  }

  /**
   * Wrapper around delegate borrow. Again, need to check for
   * license id change
   * @param minutes long
   * @return int
   */

  public synchronized int borrow(long minutes)
  {
    long before = delegate.getLicenseId();

    startHeartbeat(before);

    return startIfNeeded(
      checkLicenseChange( before, 
        delegate.borrow(minutes)));
  }

  /**
   * Wrapper around delegate heartbeat 
   * @return int
   */

  public synchronized int heartbeat()
  {
    int res = delegate.heartbeat();
    return res;
  }

  /**
   * If the timer thread has been created, stop it.
   */

  private void stopHeartbeat()
  {
    synchronized (lock)
    {
      if (heartbeatThread!=null)
      {
        heartbeatThread.terminate();
        heartbeatThread = null;
      }

      this.started = false;
    }
  }

  /**
   * Wrapper delegate checkin
   * @return int
   */

  public synchronized int checkin()
  {
    stopHeartbeat();

    /*
     * Ignore any checkin problems
     */

    delegate.checkin();

    // event 10: license checked in
    handler.handleEvent(10, 
      delegate, this);

    return 0;
  }

  public int getBorrowingType()
  {
    return delegate.getBorrowingType();
  }

  public long getBorrowingLimit()
  {
    return delegate.getBorrowingLimit();
  }

  public long getBorrowingLeft()
  {
    return delegate.getBorrowingLeft();
  }

  public int getErrorCode()
  {
    return delegate.getErrorCode();
  }

  public String getErrorMessage()
  {
    return delegate.getErrorMessage();
  }

  public void setGracePeriodLimit(long gracePeriodLimit)
  {
    this.gracePeriodLimit = gracePeriodLimit;
  }

  public long getGracePeriodLimit()
  {
    return gracePeriodLimit;
  }

  public void setInterval(long interval)
  {
    this.interval = interval;
  }

  public long getInterval()
  {
    return interval;
  }

  public void setGracePeriodLeft(long gracePeriodLeft)
  {
    this.gracePeriodLeft = gracePeriodLeft;
  }

  public long getGracePeriodLeft()
  {
    return gracePeriodLeft;
  }

}
