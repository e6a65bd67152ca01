/*
 * The hashtable the ORB and its services keep their caches in.
 */
package com.mivotro.vbroker.util;

import java.util.Hashtable;

public class UnGuardedHashtable extends Hashtable {

    public UnGuardedHashtable() {
        super();
    }

    public UnGuardedHashtable(int size) {
        super(size);
    }
}
