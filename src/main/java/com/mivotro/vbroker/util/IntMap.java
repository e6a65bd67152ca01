/*
 * Maps int keys to objects; synchronized, for tables that several threads share (waiters,
 * fragments).
 */
package com.mivotro.vbroker.util;

import java.util.Enumeration;

public class IntMap extends UnGuardedIntMap {

    public IntMap() {
        super();
    }

    public IntMap(int size) {
        super(size);
    }

    public synchronized Object get(int key) {
        return super.get(key);
    }

    public synchronized Object put(int key, Object value) {
        return super.put(key, value);
    }

    public synchronized Object remove(int key) {
        return super.remove(key);
    }

    public synchronized Enumeration elements() {
        return super.elements();
    }
}
