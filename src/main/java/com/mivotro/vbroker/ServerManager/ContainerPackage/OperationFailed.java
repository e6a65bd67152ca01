/*
 * Exception ServerManager::Container::OperationFailed: the operation was run and failed; the reason is not marshalled.
 */
package com.mivotro.vbroker.ServerManager.ContainerPackage;

public final class OperationFailed extends org.omg.CORBA.UserException {
    public OperationFailed() {
        super(OperationFailedHelper.id());
    }

    public OperationFailed(String reason) {
        super(OperationFailedHelper.id() + " " + reason);
    }
}
