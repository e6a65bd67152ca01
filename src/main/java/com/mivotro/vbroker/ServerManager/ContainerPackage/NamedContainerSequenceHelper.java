/*
 * Marshals ServerManager::Container::NamedContainerSequence, a sequence of NamedContainer.
 */
package com.mivotro.vbroker.ServerManager.ContainerPackage;

public final class NamedContainerSequenceHelper {

    public static NamedContainer[] read(org.omg.CORBA.portable.InputStream _input) {
        NamedContainer[] result = new NamedContainer[_input.read_ulong()];
        for (int i = 0; i < result.length; i++)
            result[i] = NamedContainerHelper.read(_input);
        return result;
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, NamedContainer[] _value) {
        _output.write_ulong(_value.length);
        for (int i = 0; i < _value.length; i++)
            NamedContainerHelper.write(_output, _value[i]);
    }
}
