/*
 * IDL interface ServerManager::Storage: where containers keep their properties.
 */
package com.mivotro.vbroker.ServerManager;

public interface Storage extends StorageOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity {
}
