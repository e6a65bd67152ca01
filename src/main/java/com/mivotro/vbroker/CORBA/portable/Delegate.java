/*
 * The delegate of the product's references: it knows the IOR of the reference it serves.
 */
package com.mivotro.vbroker.CORBA.portable;

import com.mivotro.vbroker.IOP.IORValue;

public abstract class Delegate extends org.omg.CORBA_2_3.portable.Delegate {

    public abstract IORValue ior_value(org.omg.CORBA.Object self);
}
