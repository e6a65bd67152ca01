/*
 * Maps int keys to objects without locking, for tables one stream or thread owns (TypeCode and
 * value offsets in CDRInputStream).
 */
package com.mivotro.vbroker.util;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class UnGuardedIntMap {
    private HashMap _map;

    public UnGuardedIntMap() {
        this(11);
    }

    public UnGuardedIntMap(int size) {
        _map = new HashMap(size);
    }

    public Object get(int key) {
        return _map.get(new Integer(key));
    }

    public Object put(int key, Object value) {
        return _map.put(new Integer(key), value);
    }

    public Object remove(int key) {
        return _map.remove(new Integer(key));
    }

    /** Removes the entry whose key is the given Integer. */
    public Object remove(Integer key) {
        return _map.remove(key);
    }

    public Enumeration elements() {
        return new Vector(_map.values()).elements();
    }

    public boolean isEmpty() {
        return _map.isEmpty();
    }

    public int size() {
        return _map.size();
    }

    public void clear() {
        _map.clear();
    }
}
