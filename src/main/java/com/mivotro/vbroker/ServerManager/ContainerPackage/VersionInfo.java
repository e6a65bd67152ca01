/*
 * IDL struct ServerManager::Container::VersionInfo, the result of Container.version(); nothing in
 * the tree reads its members.
 */
package com.mivotro.vbroker.ServerManager.ContainerPackage;

public final class VersionInfo implements org.omg.CORBA.portable.IDLEntity {
}
