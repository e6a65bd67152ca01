/*
 * Maps object keys to primitive int values by reference identity rather than equals, using chained
 * buckets and a 0.75 load factor. A key implementing IdentityOverride supplies its own hash and
 * identity test, and put and get both route through getHash and areEqual. Absence is reported by
 * returning NOTFOUND. Only insertion and lookup are offered; entries are never removed.
 */
package com.mivotro.vbroker.util;

/**
 * Hashtable mapping objects to ints with identity semantics.
 * Keys that implement the IdentityOverride interface supply
 * their own identity hash and equality.
 */
public class IdentityHashtableOfInts {
    /**
     * Returned by get for a missing key and by put for a new key; a stored value equal to this is
     * indistinguishable from absence.
     */
    public static final int NOTFOUND = Integer.MIN_VALUE;

    /**
     * One chained bucket node; hash caches the key's identity hash so rehash never has to ask the
     * key again.
     */
    private static class HashtableEntry {
        int hash;
        Object key;
        int value;
        HashtableEntry next;
    }

    /**
     * Lets a key define its own identity hash and identity equality.
     **/
    public interface IdentityOverride {
        int getIdentityHash();

        boolean isIdentityEqual(Object other);
    }

    /**
     * Rebuild the hashtable if the number of keys exceeds
     * this threshhold.
     */
    private int threshold;

    /**
     * Default load factor.
     */
    private float loadFactor = (float) 0.75;

    /**
     * The hash table data.
     */
    private transient HashtableEntry table[];

    /**
     * The total number of mappings in the hash table.
     */
    private transient int count;

    private static final int seachMaxSize = 0;

    /**
     * Constructs a new, empty Hashtable with a default capacity and load
     * factor.  The default capacity is 11 and the default load factor
     * is 0.75.
     */
    public IdentityHashtableOfInts() {
        this.table = new HashtableEntry[11];
        // With 11 slots this gives 8, so inserting the ninth distinct key triggers the first
        // rehash.
        this.threshold = (int) (this.table.length * this.loadFactor);
    }

    private int getHash(Object key) {
        return ((key instanceof IdentityOverride)
                ? ((IdentityOverride) key).getIdentityHash()
                : System.identityHashCode(key));
    }

    /**
     * Tests two keys for identity, honouring IdentityOverride on the first.
     *
     * @see com.mivotro.vbroker.util.IdentityHashtableOfInts.IdentityOverride
     */
    private boolean areEqual(Object o1, Object o2) {
        // Only the first argument's override is consulted; callers pass the stored key first, so a
        // stored IdentityOverride key decides the match.
        return ((o1 instanceof IdentityOverride) ? ((IdentityOverride) o1).isIdentityEqual(o2) : (o1 == o2));
    }

    public int get(Object key) {
        if (this.count == 0) {
            return NOTFOUND;
        }
        HashtableEntry tab[] = this.table;

        if (this.count < 0) {
            // linear scan over all buckets
            for (int ii = tab.length; --ii >= 0;) {
                HashtableEntry e = tab[ii];
                while ((null != e) && !areEqual(e.key, key)) {
                    e = e.next;
                }
                if (null != e) {
                    return e.value;
                }
            }
            return NOTFOUND;
        }

        int hash = getHash(key);
        // Masking the sign bit keeps the index non-negative for negative hashes before the
        // remainder is taken.
        int index = (hash & 0x7FFFFFFF) % tab.length;
        for (HashtableEntry e = tab[index]; e != null; e = e.next) {
            // The cached hash is compared first as a cheap filter before the identity test.
            if ((e.hash == hash) && areEqual(e.key, key)) {
                return e.value;
            }
        }
        return NOTFOUND;
    }

    /**
     * Rehashes the contents of the hashtable into a hashtable with a
     * larger capacity.  This method is called automatically when the
     * number of keys in the hashtable exceeds this hashtable's capacity
     * and load factor.
     */
    private void rehash() {
        int oldCapacity = this.table.length;
        HashtableEntry oldTable[] = this.table;

        // Capacity grows as 2n+1 and stays odd: 11 becomes 23, with a new threshold of 17.
        int newCapacity = oldCapacity * 2 + 1;
        HashtableEntry newTable[] = new HashtableEntry[newCapacity];

        this.threshold = (int) (newCapacity * this.loadFactor);
        this.table = newTable;

        HashtableEntry old;
        for (int i = oldCapacity; --i >= 0;) {
            old = oldTable[i];
            while (null != old) {
                HashtableEntry e = old;
                old = old.next;

                int index = (e.hash & 0x7FFFFFFF) % newCapacity;
                // Existing nodes are relinked at the head of their new bucket, so chain order may
                // reverse and nothing is allocated.
                e.next = newTable[index];
                newTable[index] = e;
            }
        }
    }

    /**
     * Maps the specified <code>key</code> to the specified
     * <code>value</code> in this hashtable.
     * <p/>
     * The value can be retrieved by calling the <code>get</code> method
     * with a key that is equal to the original key.
     *
     * @param key   the hashtable key.
     * @param value the value.
     * @return the previous value of the specified key in this hashtable,
     * or <code>NOTFOUND</code> if it did not have one.
     */
    public int put(Object key, int value) {
        // Makes sure the key is not already in the hashtable.
        HashtableEntry tab[] = this.table;
        int hash = getHash(key);
        int index = (hash & 0x7FFFFFFF) % tab.length;

        for (HashtableEntry e = tab[index]; e != null; e = e.next) {
            if ((e.hash == hash) && areEqual(e.key, key)) {
                int old = e.value;
                e.value = value;
                return old;
            }
        }

        // Checked only for keys not already present, so replacing an existing key's value never
        // grows the table.
        if (this.count >= this.threshold) {
            // Rehash the table if the threshold is exceeded
            rehash();
            // The recursive call recomputes the index against the enlarged table; the index
            // computed above refers to the old table.
            return put(key, value);
        }

        HashtableEntry e = new HashtableEntry();
        e.hash = hash;
        e.key = key;
        e.value = value;
        e.next = tab[index];
        tab[index] = e;

        this.count++;

        return NOTFOUND;
    }
}
