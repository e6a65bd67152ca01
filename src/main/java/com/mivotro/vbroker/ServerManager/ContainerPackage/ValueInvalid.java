/*
 * Exception ServerManager::Container::ValueInvalid: the value is not of a type the property or operation takes.
 */
package com.mivotro.vbroker.ServerManager.ContainerPackage;

public final class ValueInvalid extends org.omg.CORBA.UserException {
    public ValueInvalid() {
        super(ValueInvalidHelper.id());
    }

    public ValueInvalid(String reason) {
        super(ValueInvalidHelper.id() + " " + reason);
    }
}
