/*
 * Marshals ServerManager::Container::PropertySequence, a sequence of Property.
 */
package com.mivotro.vbroker.ServerManager.ContainerPackage;

public final class PropertySequenceHelper {

    public static Property[] read(org.omg.CORBA.portable.InputStream _input) {
        Property[] result = new Property[_input.read_ulong()];
        for (int i = 0; i < result.length; i++)
            result[i] = PropertyHelper.read(_input);
        return result;
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, Property[] _value) {
        _output.write_ulong(_value.length);
        for (int i = 0; i < _value.length; i++)
            PropertyHelper.write(_output, _value[i]);
    }
}
