/*
 * IDL struct IOP::TaggedProfile, a profile of an IOR: its tag and its encapsulated body.
 */
package com.mivotro.vbroker.IOP;

public final class TaggedProfile implements org.omg.CORBA.portable.IDLEntity {
    public int tag;
    public byte[] profile_data;

    public TaggedProfile() {
    }

    public TaggedProfile(int tag, byte[] profile_data) {
        this.tag = tag;
        this.profile_data = profile_data;
    }
}
