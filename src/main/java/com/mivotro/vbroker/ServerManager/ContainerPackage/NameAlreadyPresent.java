/*
 * Exception ServerManager::Container::NameAlreadyPresent: a container of the name is there already.
 */
package com.mivotro.vbroker.ServerManager.ContainerPackage;

public final class NameAlreadyPresent extends org.omg.CORBA.UserException {
    public NameAlreadyPresent() {
        super(NameAlreadyPresentHelper.id());
    }

    public NameAlreadyPresent(String reason) {
        super(NameAlreadyPresentHelper.id() + " " + reason);
    }
}
