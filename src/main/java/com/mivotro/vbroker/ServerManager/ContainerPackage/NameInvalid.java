/*
 * Exception ServerManager::Container::NameInvalid: no property, operation or container of the name.
 */
package com.mivotro.vbroker.ServerManager.ContainerPackage;

public final class NameInvalid extends org.omg.CORBA.UserException {
    public NameInvalid() {
        super(NameInvalidHelper.id());
    }

    public NameInvalid(String reason) {
        super(NameInvalidHelper.id() + " " + reason);
    }
}
