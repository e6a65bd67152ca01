/*
 * Stand-in for OMG Firewall::ComponentValue: the firewall component (tag 23) of an IIOP profile,
 * the mechanisms of one firewall path.
 */
package org.omg.Firewall;

public abstract class ComponentValue implements com.mivotro.vbroker.IOP.ComponentValue {
    private static final String[] _truncatable_ids = { "IDL:omg.org/Firewall/ComponentValue:1.0" };

    public MechanismValue[] mechanisms;

    public String[] _truncatable_ids() {
        return _truncatable_ids;
    }
}
