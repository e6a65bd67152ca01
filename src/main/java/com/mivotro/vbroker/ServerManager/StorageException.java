/*
 * Exception ServerManager::StorageException: a storage could not be read or written; the reason
 * is not marshalled.
 */
package com.mivotro.vbroker.ServerManager;

public final class StorageException extends org.omg.CORBA.UserException {
    public StorageException() {
        super(StorageExceptionHelper.id());
    }

    public StorageException(String reason) {
        super(StorageExceptionHelper.id() + " " + reason);
    }
}
