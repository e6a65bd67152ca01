/*
 * IDL interface ir::IRAdmin: administration of an interface repository (clear, shut down, its
 * transaction service and IDL translator).
 */
package com.mivotro.vbroker.ir;

public interface IRAdmin extends IRAdminOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity {
}
