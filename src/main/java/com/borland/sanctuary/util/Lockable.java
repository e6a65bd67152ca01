package com.borland.sanctuary.util;

/*
 * The Lockable interface is for locks on resources other than
 * threads with calls to bind the resource with a thread.
 * <p>Meant for use with other implementation interfaces where locking is
 * normally hidden from the user.
 */
interface Lockable
{
    public int getId();

    public int acquire();

    public int release();
}
