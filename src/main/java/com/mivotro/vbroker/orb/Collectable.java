/*
 * What the ORB's garbage collector calls now and then: drop what is no longer needed.
 */
package com.mivotro.vbroker.orb;

public interface Collectable {
    void collect(long now);
}
