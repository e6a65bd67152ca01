/*
 * Daemon thread that delivers one license event at a time to a listener. kickOff stores the event
 * and listener under lock and wakes mainLoop. mainLoop calls handleLicenseEvent, resets to IDLE
 * through cleanWork, then notifies one waiter on nthread.taskLock. nthread must be set before the
 * first event is handled.
 */
package com.borland.enterprise.license.util;

import com.borland.enterprise.license.LicenseEvent;
import com.borland.enterprise.license.LicenseListener;

class WorkerThread extends Thread
{
  LicenseEvent     event;
  LicenseListener  listener;
  Object           lock     =   new Object();
  NotificationThread nthread;
  public static final int      IDLE     = 0;
  public static final int      RUNNING  = 1;
  int           state    =   IDLE;


  WorkerThread()
  {
    lock = new Object();
    setDaemon(true);
  }

  public void run()
  {
    try {
    mainLoop();
    } catch (Throwable t) {
      throw t;
    }
  }

  private void mainLoop() {
    while(true) {
      try {

        synchronized(lock) {
          // Waiting in a loop guards against spurious wakeups.
          while( state != RUNNING )
            lock.wait();
          if (state != RUNNING)
            break;
        }

        try {
          listener.handleLicenseEvent(event);
        } catch (Throwable t) {
          // swallow any problems; we must carry on
        }
        cleanWork();

        synchronized (nthread.taskLock)  {
          nthread.taskLock.notify();
        }
      } catch (InterruptedException e) {
      }
    }
  }

  public void kickOff( LicenseEvent  event,  LicenseListener listener) {
   synchronized( lock ) {
     this.event    =  event;
     this.listener =  listener;
     state         =  RUNNING;
     lock.notify();
   }
  }
  public void cleanWork() {
   synchronized(lock ) {
     event      =    null;
     listener   =    null;
     state      =    IDLE;
    }
  }
}
