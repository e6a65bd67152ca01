/*
 * The vector the ORB and its services keep their lists in.
 */
package com.mivotro.vbroker.util;

import java.util.Vector;

public class UnGuardedVector extends Vector {

    public UnGuardedVector() {
        super();
    }

    public UnGuardedVector(int size) {
        super(size);
    }
}
