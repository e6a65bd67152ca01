/*
 * Reentrant lock keyed to the calling thread, waiting on this object's monitor. Each instance gets
 * a unique id from a shared counter, and acquire and release track an owner thread and a hold
 * count.
 */
package com.borland.sanctuary.util;

public class ThreadLock
    implements Lockable
{
    public ThreadLock()
    {
        synchronized (LOCK)
        {
            // The static LOCK serialises the increment across instances, so every lock gets a
            // distinct id starting at 1.
            id = ++idCounter;
        }
    }

    public int getId()
    {
        return id;
    }

    private boolean tryAcquire()
    {
        boolean gotLock = false;

        if (owner == null)
        {
            owner = Thread.currentThread();
            holdCount = 1;
            gotLock = true;
        }
        else if (owner == Thread.currentThread())
        {
            ++holdCount;
            gotLock = true;
        }

        return gotLock;
    }

    /**
     * wait(1000) releases this monitor while blocked, so the owner can call release. The loop
     * re-checks every second or on notifyAll, and it swallows interrupts. It returns the new hold
     * count.
     */
    public synchronized int acquire()
    {
        boolean gotLock = false;
        for (; !gotLock; ) //spin until we get the lock
        {
            if ( (gotLock = tryAcquire()) == false)
            {
                try
                {
                    wait(1000);
                }
                catch (InterruptedException ex)
                {}
            }
        }
        return holdCount;
    }

    /**
     * A thread that does not own the lock gets 0 and changes nothing. The owner's last release
     * clears ownership and wakes waiting threads.
     */
    public synchronized int release()
    {
        if (owner != Thread.currentThread())
        {
            return 0;
        }

        --holdCount;
        if (holdCount <= 0)
        {
            owner = null;
            notifyAll();
        }
        return holdCount;
    }

    private static Object LOCK = new Object();
    private static int idCounter = 0;

    private int id;
    private Thread owner;
    private int holdCount;
}
