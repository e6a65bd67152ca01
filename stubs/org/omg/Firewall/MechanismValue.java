/*
 * Stand-in for OMG Firewall::MechanismValue: the decoded value of one firewall mechanism.
 */
package org.omg.Firewall;

public abstract class MechanismValue implements org.omg.CORBA.portable.ValueBase {
    private static final String[] _truncatable_ids = { "IDL:omg.org/Firewall/MechanismValue:1.0" };

    public abstract int tag();

    public abstract FirewallMechanism toFirewallMechanism();

    public abstract String prettyPrint();

    public abstract MechanismValue copy();

    public String[] _truncatable_ids() {
        return _truncatable_ids;
    }
}
