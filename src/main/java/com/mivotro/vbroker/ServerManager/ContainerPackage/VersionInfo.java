/*
 * IDL struct ServerManager::Container::VersionInfo, the result of Container.version().
 */
package com.mivotro.vbroker.ServerManager.ContainerPackage;

public final class VersionInfo implements org.omg.CORBA.portable.IDLEntity {
}
