/*
 * Marshals the exception ServerManager::Container::OperationFailed (no members: its repository id alone).
 */
package com.mivotro.vbroker.ServerManager.ContainerPackage;

public final class OperationFailedHelper {

    public static OperationFailed read(org.omg.CORBA.portable.InputStream _input) {
        _input.read_string();
        return new OperationFailed();
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, OperationFailed _value) {
        _output.write_string(id());
    }

    public static String id() {
        return "IDL:mivotro.com/ServerManager/Container/OperationFailed:1.0";
    }
}
