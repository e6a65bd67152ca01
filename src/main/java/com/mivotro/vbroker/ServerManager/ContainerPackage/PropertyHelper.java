/*
 * Marshals ServerManager::Container::Property: the name, the any, then the RWStatus.
 */
package com.mivotro.vbroker.ServerManager.ContainerPackage;

public final class PropertyHelper {

    public static Property read(org.omg.CORBA.portable.InputStream _input) {
        Property result = new Property();
        result.name = _input.read_string();
        result.value = _input.read_any();
        result.rw_status = RWStatus.from_int(_input.read_long());
        return result;
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, Property _value) {
        _output.write_string(_value.name);
        _output.write_any(_value.value);
        _output.write_long(_value.rw_status.value());
    }

    public static String id() {
        return "IDL:mivotro.com/ServerManager/Container/Property:1.0";
    }
}
