/*
 * Stand-in for OMG Firewall::TcpFirewallMechanismHelper: the host string, the ushort port and the
 * sequence of tagged components.
 */
package org.omg.Firewall;

import com.mivotro.vbroker.IOP.TaggedComponent;
import com.mivotro.vbroker.IOP.TaggedComponentHelper;

public final class TcpFirewallMechanismHelper {
    public static TcpFirewallMechanism read(org.omg.CORBA.portable.InputStream _input) {
        TcpFirewallMechanism result = new TcpFirewallMechanism();
        result.host = _input.read_string();
        result.port = _input.read_ushort();
        result.components = new TaggedComponent[_input.read_ulong()];
        for (int i = 0; i < result.components.length; i++)
            result.components[i] = TaggedComponentHelper.read(_input);
        return result;
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, TcpFirewallMechanism _value) {
        _output.write_string(_value.host);
        _output.write_ushort(_value.port);
        _output.write_ulong(_value.components.length);
        for (int i = 0; i < _value.components.length; i++)
            TaggedComponentHelper.write(_output, _value.components[i]);
    }
}
