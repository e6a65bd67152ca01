/*
 * A daemon thread that takes license events from a queue and hands each one to every registered
 * listener in turn. Delivery runs on a WorkerThread while this thread waits on taskLock for at
 * most timeout milliseconds. A worker still RUNNING after that is abandoned and replaced, so one
 * slow listener delays the rest by at most the timeout. The constructor starts the worker but not
 * this thread; Notifier starts it.
 */
package com.borland.enterprise.license.util;

import com.borland.enterprise.license.LicenseEvent;
import com.borland.enterprise.license.LicenseListener;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Used to notify listeners that they have a license event to process.
 */

class NotificationThread extends Thread
{
  private ArrayList eventQueue;
  private Vector listeners;
  private WorkerThread worker;
  Object taskLock = new Object();
  private static final long DEFAULT_TIMEOUT = 90000L;
  /**
   * Default 90000 ms, that is 90 seconds per listener.
   */
  private long timeout = 90000L;

  NotificationThread()
  {
    this(DEFAULT_TIMEOUT);
  }

  NotificationThread(long t)
  {
    worker = new WorkerThread();
    worker.nthread = this;
    worker.setName("LmWorkerThread");
    worker.start();
    eventQueue = new ArrayList();
    listeners = new Vector();
    timeout = t;
    setName("LmNotificationThread");
    setDaemon(true);
  }


  public void addListener(LicenseListener l)
  {
    synchronized (listeners)
    {
      listeners.add(l);
    }
  }


  public void removeListener(LicenseListener l)
  {
    synchronized (listeners)
    {
      listeners.remove(l);
    }
  }

  public void removeAllListeners()
  {
    synchronized (listeners)
    {
      listeners.removeAllElements();
    }
  }

  public void addLicenseEvent(LicenseEvent e)
  {
    synchronized (eventQueue)
    {
      eventQueue.add(e);
      // Wakes mainLoop, which waits on this same monitor while the queue is empty.
      eventQueue.notify();
    }
  }

  public void run()
  {
    try
    {
      mainLoop();
    }
    finally
    {
      synchronized (eventQueue)
      {
        // Events still queued when the loop ends are dropped.
        eventQueue.clear();
      }
    }
  }

  private void mainLoop()
  {
    LicenseEvent event;

    while (true)
    {
      try
      {
        while (true)
        {
          synchronized (eventQueue)
          {
            while ((eventQueue.isEmpty()))
            {
              eventQueue.wait();
            }

            if (eventQueue.isEmpty()) { return;
            }
            // The head event is only read here. It is removed below once at least one listener
            // exists; otherwise it stays queued and is retried after the 100 ms pause.
            event = (LicenseEvent)eventQueue.get(0);
            break;
          }
        }

        Vector list = null;

        // A copy, so listeners added or removed during delivery do not affect this event.
        list = new Vector(listeners);

        synchronized (eventQueue)
        {
          if (!list.isEmpty())
          {
            eventQueue.remove(event);
          }

        }

        Enumeration enu = list.elements();
        while (enu.hasMoreElements())
        {
          Object obj = enu.nextElement();
          if (obj == null) {
            continue;
          }
          LicenseListener listener = (LicenseListener)obj;
          synchronized (taskLock)
          {
            worker.kickOff(event, listener);
            try
            {
              taskLock.wait(timeout);
            }
            catch (Exception ep)
            {
            }
          }
          int state;
          synchronized (worker.lock)
          {
            state = worker.state;
          }
          if (state == WorkerThread.RUNNING)
          {
            taskLock = new Object();
            worker = new WorkerThread();
            worker.nthread = this;
            worker.start();
          }

        }

      }
      catch (InterruptedException e)
      {
      }
      finally
      {
        try
        {
          // Every pass, including one ended by an interrupt, pauses 100 ms.
          Thread.sleep(100L);
        }
        catch (Exception ep)
        {
        }
      }
    }

  }
}
