/*
 * Extends the reentrant per-thread lock with a lock file on disk, created through
 * FileLocker.tryLock when the thread lock is first taken and deleted when the hold count falls
 * back to zero. The locked flag records whether this object created the lock file.
 */
package com.borland.sanctuary.util;

import java.io.File;
import java.io.IOException;

public class FileLock
    extends ThreadLock
{
    public FileLock(File file)
    {
        super();
        this.file = file;

        locked = false;
        persistent = false;
    }

    public int getId()
    {
        return super.getId();
    }

    public void setPersistent(boolean on)
    {
        persistent = on;
    }

    public boolean isPersistent()
    {
        return persistent;
    }

    public boolean isLocked()
    {
        return locked;
    }

    public File getFile()
    {
        return file;
    }

    public synchronized int acquire()
    {
        int locks = 0;
        try
        {
            // The thread lock is taken first, so only its owning thread reaches the file step. The
            // IOException from tryLock is swallowed, which leaves locked false while the thread
            // lock is still held.
            locks = super.acquire(); //acquire the thread lock first
            if (!locked)
            {
                locked = FileLocker.tryLock(file);
            }
        }
        catch (IOException ex)
        {
        }
        return locks;
    }

    public synchronized int release()
    {
        // The lock file is deleted only once the thread hold count returns to zero, so nested
        // acquires share one lock file.
        int locks = super.release();
        if (locks == 0)
        {
            if (locked)
            {
                FileLocker.unlockQuietly(file);
                locked = false;
            }
        }
        return locks;
    }

    private boolean locked;
    private boolean persistent;

    private File file;
}
