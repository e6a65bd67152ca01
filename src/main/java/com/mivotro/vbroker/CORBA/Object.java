/*
 * An object reference of the product's ORB: it can hand out the IOR it stands for.
 */
package com.mivotro.vbroker.CORBA;

import com.mivotro.vbroker.IOP.IOR;
import com.mivotro.vbroker.IOP.IORValue;

public interface Object extends org.omg.CORBA.Object {

    IORValue _ior_value();

    IOR _ior();

    void _bind();

    /** The type id of the IOR. */
    String _repository_id();
}
