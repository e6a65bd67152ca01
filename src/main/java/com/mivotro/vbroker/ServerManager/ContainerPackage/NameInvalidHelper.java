/*
 * Marshals the exception ServerManager::Container::NameInvalid (no members: its repository id alone).
 */
package com.mivotro.vbroker.ServerManager.ContainerPackage;

public final class NameInvalidHelper {

    public static NameInvalid read(org.omg.CORBA.portable.InputStream _input) {
        _input.read_string();
        return new NameInvalid();
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, NameInvalid _value) {
        _output.write_string(id());
    }

    public static String id() {
        return "IDL:mivotro.com/ServerManager/Container/NameInvalid:1.0";
    }
}
