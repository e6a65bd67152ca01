/*
 * Marshals a sequence of ProfileValue valuetypes.
 */
package com.mivotro.vbroker.IOP;

public final class ProfileValueSeqHelper {
    private static final String _profileId = "IDL:mivotro.com/IOP/ProfileValue:1.0";

    public static ProfileValue[] read(org.omg.CORBA.portable.InputStream _input) {
        ProfileValue[] result = new ProfileValue[_input.read_ulong()];
        for (int i = 0; i < result.length; i++)
            result[i] = (ProfileValue) ((org.omg.CORBA_2_3.portable.InputStream) _input).read_value(_profileId);
        return result;
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, ProfileValue[] _value) {
        _output.write_ulong(_value.length);
        for (int i = 0; i < _value.length; i++)
            ((org.omg.CORBA_2_3.portable.OutputStream) _output).write_value(_value[i], _profileId);
    }

    public static org.omg.CORBA.TypeCode type() {
        org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
        return orb.create_sequence_tc(0, orb.create_interface_tc(_profileId, "ProfileValue"));
    }
}
