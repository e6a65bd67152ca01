/*
 * IDL interface ir::Repository: the product's interface repository, which adds its administration
 * object to the OMG Repository.
 */
package com.mivotro.vbroker.ir;

public interface Repository extends org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity {
    IRAdmin get_admin_interface();
}
