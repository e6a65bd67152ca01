/*
 * Base of the product's stubs: an OMG ObjectImpl whose delegate is the product's Delegate.
 */
package com.mivotro.vbroker.CORBA.portable;

import com.mivotro.vbroker.IOP.IOR;
import com.mivotro.vbroker.IOP.IORValue;

public abstract class ObjectImpl extends org.omg.CORBA_2_3.portable.ObjectImpl
        implements com.mivotro.vbroker.CORBA.Object {

    public IORValue _ior_value() {
        return ((Delegate) _get_delegate()).ior_value(this);
    }

    public IOR _ior() {
        return _ior_value().toIOR();
    }

    public String _repository_id() {
        return _ior_value().type_id;
    }

    /**
     * Makes sure the reference is usable: asks the server whether the object exists.
     */
    public void _bind() {
        if (_non_existent())
            throw new org.omg.CORBA.OBJECT_NOT_EXIST();
    }
}
