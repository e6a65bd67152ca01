/*
 * Stand-in for Firewall::IdentityListHelper: a ulong count, then per identity the ushort tag and
 * the octet sequence.
 */
package org.omg.Firewall;

public final class IdentityListHelper {
    public static Identity[] read(org.omg.CORBA.portable.InputStream _input) {
        Identity[] result = new Identity[_input.read_ulong()];
        for (int i = 0; i < result.length; i++)
            result[i] = new Identity(_input.read_ushort(), org.omg.CORBA.OctetSequenceHelper.read(_input));
        return result;
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, Identity[] _value) {
        _output.write_ulong(_value.length);
        for (int i = 0; i < _value.length; i++) {
            _output.write_ushort(_value[i].tag);
            org.omg.CORBA.OctetSequenceHelper.write(_output, _value[i].data);
        }
    }
}
