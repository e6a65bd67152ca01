/*
 * Marshals ServerManager::Container::NamedContainer: the name, then the container's reference.
 */
package com.mivotro.vbroker.ServerManager.ContainerPackage;

import com.mivotro.vbroker.ServerManager.ContainerHelper;

public final class NamedContainerHelper {

    public static NamedContainer read(org.omg.CORBA.portable.InputStream _input) {
        NamedContainer result = new NamedContainer();
        result.name = _input.read_string();
        result.value = ContainerHelper.read(_input);
        return result;
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, NamedContainer _value) {
        _output.write_string(_value.name);
        ContainerHelper.write(_output, _value.value);
    }

    public static String id() {
        return "IDL:mivotro.com/ServerManager/Container/NamedContainer:1.0";
    }
}
