/*
 * Stand-in for OMG Firewall::FirewallMechanismHelper: the ulong tag, then the octet sequence.
 */
package org.omg.Firewall;

public final class FirewallMechanismHelper {
    public static FirewallMechanism read(org.omg.CORBA.portable.InputStream _input) {
        FirewallMechanism result = new FirewallMechanism();
        result.tag = _input.read_ulong();
        result.profile_data = org.omg.CORBA.OctetSequenceHelper.read(_input);
        return result;
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, FirewallMechanism _value) {
        _output.write_ulong(_value.tag);
        org.omg.CORBA.OctetSequenceHelper.write(_output, _value.profile_data);
    }
}
