/*
 * IDL interface ServerManager::Container: a node of a server's management tree with properties,
 * operations and child containers.
 */
package com.mivotro.vbroker.ServerManager;

public interface Container extends ContainerOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity {
}
