/*
 * Marshals the exception ServerManager::Container::ValueInvalid (no members: its repository id alone).
 */
package com.mivotro.vbroker.ServerManager.ContainerPackage;

public final class ValueInvalidHelper {

    public static ValueInvalid read(org.omg.CORBA.portable.InputStream _input) {
        _input.read_string();
        return new ValueInvalid();
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, ValueInvalid _value) {
        _output.write_string(id());
    }

    public static String id() {
        return "IDL:mivotro.com/ServerManager/Container/ValueInvalid:1.0";
    }
}
