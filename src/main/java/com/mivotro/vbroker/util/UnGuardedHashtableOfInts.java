/*
 * Maps objects (by equals) to ints without locking; get returns Integer.MIN_VALUE for a key that
 * is absent.
 */
package com.mivotro.vbroker.util;

import java.util.HashMap;

public class UnGuardedHashtableOfInts {
    public static final int NOTFOUND = Integer.MIN_VALUE;

    private HashMap _map;

    public UnGuardedHashtableOfInts() {
        this(11);
    }

    public UnGuardedHashtableOfInts(int size) {
        _map = new HashMap(size);
    }

    public int get(Object key) {
        Integer value = (Integer) _map.get(key);
        return value == null ? NOTFOUND : value.intValue();
    }

    public int put(Object key, int value) {
        Integer old = (Integer) _map.put(key, new Integer(value));
        return old == null ? NOTFOUND : old.intValue();
    }

    public int remove(Object key) {
        Integer old = (Integer) _map.remove(key);
        return old == null ? NOTFOUND : old.intValue();
    }

    public void clear() {
        _map.clear();
    }
}
