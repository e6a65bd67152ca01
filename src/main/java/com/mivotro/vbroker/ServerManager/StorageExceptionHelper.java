/*
 * Marshals the exception ServerManager::StorageException (no members: its repository id alone).
 */
package com.mivotro.vbroker.ServerManager;

public final class StorageExceptionHelper {

    public static StorageException read(org.omg.CORBA.portable.InputStream _input) {
        _input.read_string();
        return new StorageException();
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, StorageException _value) {
        _output.write_string(id());
    }

    public static String id() {
        return "IDL:mivotro.com/ServerManager/StorageException:1.0";
    }
}
