/*
 * Adds Location-keyed add, remove and count operations for member UntypedObjectWrapperFactory
 * instances to the factory interface itself.
 */
package com.mivotro.vbroker.interceptor;

import org.omg.CORBA.portable.IDLEntity;

public interface ChainUntypedObjectWrapperFactory extends UntypedObjectWrapperFactory, IDLEntity {
    int count(Location location);

    void remove(UntypedObjectWrapperFactory factory, Location location);

    void add(UntypedObjectWrapperFactory factory, Location location);
}
