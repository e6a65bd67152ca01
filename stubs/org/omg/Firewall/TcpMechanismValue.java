/*
 * Stand-in for OMG Firewall::TcpMechanismValue: a TCP firewall's host, port and components.
 */
package org.omg.Firewall;

import com.mivotro.vbroker.IOP.ComponentValue;

public abstract class TcpMechanismValue extends MechanismValue {
    public String host;
    public short port;
    public ComponentValue[] components;
}
