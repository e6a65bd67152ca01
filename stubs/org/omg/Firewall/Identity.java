/*
 * Stand-in for Firewall::Identity (OMG's firewall module, in neither OMG jar): a tagged identity
 * and its encapsulated data.
 */
package org.omg.Firewall;

public final class Identity implements org.omg.CORBA.portable.IDLEntity {
    public short tag;
    public byte[] data;

    public Identity(short tag, byte[] data) {
        this.tag = tag;
        this.data = data;
    }
}
