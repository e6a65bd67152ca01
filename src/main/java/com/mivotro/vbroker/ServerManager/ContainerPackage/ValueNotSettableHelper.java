/*
 * Marshals the exception ServerManager::Container::ValueNotSettable (no members: its repository id alone).
 */
package com.mivotro.vbroker.ServerManager.ContainerPackage;

public final class ValueNotSettableHelper {

    public static ValueNotSettable read(org.omg.CORBA.portable.InputStream _input) {
        _input.read_string();
        return new ValueNotSettable();
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, ValueNotSettable _value) {
        _output.write_string(id());
    }

    public static String id() {
        return "IDL:mivotro.com/ServerManager/Container/ValueNotSettable:1.0";
    }
}
