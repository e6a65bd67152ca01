/*
 * Stand-in for OMG Firewall::FirewallMechanism (OMG's firewall module, in neither OMG jar): a
 * mechanism tag and its encapsulated data.
 */
package org.omg.Firewall;

public final class FirewallMechanism implements org.omg.CORBA.portable.IDLEntity {
    public int tag;
    public byte[] profile_data;

    public FirewallMechanism() {
    }

    public FirewallMechanism(int tag, byte[] profile_data) {
        this.tag = tag;
        this.profile_data = profile_data;
    }
}
