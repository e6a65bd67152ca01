package com.borland.sanctuary.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileLocker
{

    /**
     * Sets how many times a lock is attempted.
     */
    void setRetries(int num)
    {
        retries = num;
    }

    /**
     * Returns the lock file that belongs beside the given file.
     */
    private static File lockFile(File file)
    {
        return new File(file.getParent(), file.getName() + LOCK_SUFFIX);
    }

    private static boolean tryCreate(File file, int num) throws IOException
    {
        int tries = 0;
        boolean succ = false;
        while (!succ && tries < num)
        {
            succ = file.createNewFile();
            if (!succ)
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException ex)
                {}
            }

            ++tries;
        }

        return succ;
    }

    //Deletes the file using java.io.File
    private static void deleteFile(File file) throws IOException
    {
        if (!file.delete() && file.exists())
        {
            throw new IOException("Failed to delete file " + file.getAbsolutePath());
        }
    }

    /**
     * Tries to create the lock file for the given file, retrying once a second.
     */
    public static boolean tryLock(File file) throws IOException
    {
        return tryCreate(lockFile(file), retries);
    }

    /**
     * Deletes the lock file for the given file.
     */
    public static void unlock(File file) throws IOException
    {
        deleteFile(lockFile(file));
    }

    /**
     * Greedy unlocker just gets rid of the file all the time (assumes it's locked) and swallows the exception.
     */
    public static void unlockQuietly(File file)
    {
        try
        {
            unlock(file);
        }
        catch (IOException ex)
        {}
    }

    /**
     * Makes the file readable and writable for everyone by running chmod on Unix-like systems.
     */
    public static void makeWritable(File file)
    {
        if (PATH_SEPARATOR == File.separatorChar) //only allow chmod for unix
        {
            //find app
            String path = null;
            for (int i = 0; i < CHMOD_PATHS.length; ++i)
            {
                if (new File(CHMOD_PATHS[i]).isFile())
                {
                    path = CHMOD_PATHS[i];
                    break;
                }
            }
            path = (path == null ? "chmod" : path);

            Runtime runtime = Runtime.getRuntime();
            Process proc = null;
            try
            {
                // the file path is passed as a single argument so it is never split
                proc = runtime.exec(new String[] {path, "ugo+rw", file.getAbsolutePath()});
                proc.waitFor();

                int error = proc.exitValue();
                if (error > 0)
                {
                    System.out.println("Failed to change file permission, error " +
                                       error);
                }
            }
            catch (IOException ioex)
            {
                // do nothing
            }
            catch (InterruptedException intex)
            {
                // do nothing
            }
        }
    }

    /**
     * Moves the source file to the target file, retrying on failure.
     */
    public static void move(File src, File dst) throws IOException
    {
        int tries = 0;
        boolean succ = false;
        while (!succ && tries < MOVE_ATTEMPTS)
        {
            try
            {
                if (dst.exists()) //delete the destination
                {
                    dst.delete();
                }
                if (!src.renameTo(dst)) //do the move
                {
                    copy(src, dst); //rename can fail across file systems
                    src.delete();
                }
                succ = true; //assumption (doesn't throw or modify success)
            }
            catch (Exception ex) //DO NOTHING. If we couldn't move, keep trying
            {}

            if (!succ)
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException ex)
                {}
            }

            ++tries; //increment attempts
        }

        if (succ) //successful move
        {
            makeWritable(dst); //change to world writable
        }
        else
        {
            src.delete(); //delete from
            throw new IOException("Failed to move file.");
        }
    }

    /**
     * Copies the source file to the target file.
     */
    public static void copy(File src, File dst) throws IOException
    {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try
        {
            fis = new FileInputStream(src);
            fos = new FileOutputStream(dst);

            byte[] buffer = new byte[4096];
            int bytesRead = 0;
            while ( (bytesRead = fis.read(buffer)) != -1)
            {
                fos.write(buffer, 0, bytesRead); // write
            }
        }
        finally
        {
            if (fis != null)
            {
                fis.close();
            }
            if (fos != null)
            {
                fos.close();
            }
        }
    }

    private static final String LOCK_SUFFIX = ".loc";

    private static final int DEFAULT_RETRIES = 7;
    private static final int MOVE_ATTEMPTS = 5;
    private static final char PATH_SEPARATOR = '/';
    private static final String CHMOD_PATHS[] =
    {
        "/usr/bin/chmod", "/bin/chmod"};
    private static volatile int retries = DEFAULT_RETRIES;
}
