/*
 * Stand-in for OMG Firewall::TcpFirewallMechanism: the host and port of a TCP firewall and its
 * tagged components.
 */
package org.omg.Firewall;

import com.mivotro.vbroker.IOP.TaggedComponent;

public final class TcpFirewallMechanism implements org.omg.CORBA.portable.IDLEntity {
    public String host;
    public short port;
    public TaggedComponent[] components;

    public TcpFirewallMechanism() {
    }

    public TcpFirewallMechanism(String host, short port, TaggedComponent[] components) {
        this.host = host;
        this.port = port;
        this.components = components;
    }
}
