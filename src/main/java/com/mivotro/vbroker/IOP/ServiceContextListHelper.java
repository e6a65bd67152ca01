/*
 * Marshals IOP::ServiceContextList, a sequence of ServiceContext.
 */
package com.mivotro.vbroker.IOP;

public final class ServiceContextListHelper {

    public static ServiceContext[] read(org.omg.CORBA.portable.InputStream _input) {
        ServiceContext[] result = new ServiceContext[_input.read_ulong()];
        for (int i = 0; i < result.length; i++)
            result[i] = ServiceContextHelper.read(_input);
        return result;
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, ServiceContext[] _value) {
        _output.write_ulong(_value.length);
        for (int i = 0; i < _value.length; i++)
            ServiceContextHelper.write(_output, _value[i]);
    }

    public static org.omg.CORBA.TypeCode type() {
        return org.omg.CORBA.ORB.init().create_sequence_tc(0, ServiceContextHelper.type());
    }
}
