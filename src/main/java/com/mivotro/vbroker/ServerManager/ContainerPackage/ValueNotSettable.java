/*
 * Exception ServerManager::Container::ValueNotSettable: the property is read-only.
 */
package com.mivotro.vbroker.ServerManager.ContainerPackage;

public final class ValueNotSettable extends org.omg.CORBA.UserException {
    public ValueNotSettable() {
        super(ValueNotSettableHelper.id());
    }

    public ValueNotSettable(String reason) {
        super(ValueNotSettableHelper.id() + " " + reason);
    }
}
