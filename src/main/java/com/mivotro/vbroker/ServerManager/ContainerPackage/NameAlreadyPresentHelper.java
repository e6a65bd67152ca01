/*
 * Marshals the exception ServerManager::Container::NameAlreadyPresent (no members: its repository id alone).
 */
package com.mivotro.vbroker.ServerManager.ContainerPackage;

public final class NameAlreadyPresentHelper {

    public static NameAlreadyPresent read(org.omg.CORBA.portable.InputStream _input) {
        _input.read_string();
        return new NameAlreadyPresent();
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, NameAlreadyPresent _value) {
        _output.write_string(id());
    }

    public static String id() {
        return "IDL:mivotro.com/ServerManager/Container/NameAlreadyPresent:1.0";
    }
}
