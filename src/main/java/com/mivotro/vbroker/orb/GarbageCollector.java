/*
 * The ORB's garbage collector: a daemon thread that calls collect on each registered
 * Collectable every 30 seconds.
 */
package com.mivotro.vbroker.orb;

import java.util.Vector;

public class GarbageCollector extends Thread {
    private Vector _collectables = new Vector();
    private static final long PERIOD = 30 * 1000L;

    GarbageCollector() {
        super("GarbageCollector");
        setDaemon(true);
    }

    public void addCollectable(Collectable c) {
        _collectables.addElement(c);
    }

    public void run() {
        while (true) {
            try {
                Thread.sleep(PERIOD);
            } catch (InterruptedException e) {
                return;
            }
            Object[] all = _collectables.toArray();
            for (int i = 0; i < all.length; i++) {
                try {
                    ((Collectable) all[i]).collect(System.currentTimeMillis());
                } catch (RuntimeException e) {
                }
            }
        }
    }
}
