/*
 * Marshals ServerManager::Container::Operation: the name, the sequence of parameters (each an
 * any), then the result TypeCode.
 */
package com.mivotro.vbroker.ServerManager.ContainerPackage;

public final class OperationHelper {

    public static Operation read(org.omg.CORBA.portable.InputStream _input) {
        Operation result = new Operation();
        result.name = _input.read_string();
        result.params = new Parameter[_input.read_ulong()];
        for (int i = 0; i < result.params.length; i++)
            result.params[i] = new Parameter(_input.read_any());
        result.result = _input.read_TypeCode();
        return result;
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, Operation _value) {
        _output.write_string(_value.name);
        _output.write_ulong(_value.params.length);
        for (int i = 0; i < _value.params.length; i++)
            _output.write_any(_value.params[i].value);
        _output.write_TypeCode(_value.result);
    }

    public static String id() {
        return "IDL:mivotro.com/ServerManager/Container/Operation:1.0";
    }
}
