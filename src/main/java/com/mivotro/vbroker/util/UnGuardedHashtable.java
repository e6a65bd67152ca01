/*
 * The hashtable the ORB and its services keep their caches in.
 */
package com.mivotro.vbroker.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class UnGuardedHashtable extends Hashtable {

    public UnGuardedHashtable() {
        super();
    }

    public UnGuardedHashtable(int size) {
        super(size);
    }

    /**
     * The entries as they are now, so that the caller may remove while it walks them.
     */
    public synchronized Enumeration entries() {
        Vector entries = new Vector(size());
        for (java.util.Iterator i = entrySet().iterator(); i.hasNext();)
            entries.addElement(new HashtableEntry((Map.Entry) i.next()));
        return entries.elements();
    }

    public static class HashtableEntry {
        private Object _key;
        private Object _value;

        HashtableEntry(Map.Entry entry) {
            _key = entry.getKey();
            _value = entry.getValue();
        }

        public Object key() {
            return _key;
        }

        public Object value() {
            return _value;
        }
    }
}
