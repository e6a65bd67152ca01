/*
 * Marshals ObjLocation::TriggerDesc: repository id, instance name, host.
 */
package com.mivotro.vbroker.ObjLocation;

public final class TriggerDescHelper {

    public static TriggerDesc read(org.omg.CORBA.portable.InputStream _input) {
        return new TriggerDesc(_input.read_string(), _input.read_string(), _input.read_string());
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, TriggerDesc _value) {
        _output.write_string(_value.repository_id);
        _output.write_string(_value.instance_name);
        _output.write_string(_value.host_name);
    }
}
