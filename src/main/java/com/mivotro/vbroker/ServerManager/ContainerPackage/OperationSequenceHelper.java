/*
 * Marshals ServerManager::Container::OperationSequence, a sequence of Operation.
 */
package com.mivotro.vbroker.ServerManager.ContainerPackage;

public final class OperationSequenceHelper {

    public static Operation[] read(org.omg.CORBA.portable.InputStream _input) {
        Operation[] result = new Operation[_input.read_ulong()];
        for (int i = 0; i < result.length; i++)
            result[i] = OperationHelper.read(_input);
        return result;
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, Operation[] _value) {
        _output.write_ulong(_value.length);
        for (int i = 0; i < _value.length; i++)
            OperationHelper.write(_output, _value[i]);
    }
}
