/*
 * IDL union GIOP::TargetAddress of a GIOP 1.2 request: 0 an object key, 1 the profile the client
 * used, 2 the whole reference.
 */
package com.mivotro.vbroker.GIOP;

import com.mivotro.vbroker.IOP.TaggedProfile;
import com.mivotro.vbroker.orb.ORB;

public final class TargetAddress implements org.omg.CORBA.portable.IDLEntity {
    private short _discriminator;
    private Object _value;
    ORB _orb;

    public short _discriminator() {
        return _discriminator;
    }

    public byte[] object_key() {
        return (byte[]) _value;
    }

    public void object_key(byte[] value) {
        _discriminator = 0;
        _value = value;
    }

    public TaggedProfile profile() {
        return (TaggedProfile) _value;
    }

    public void profile(TaggedProfile value) {
        _discriminator = 1;
        _value = value;
    }

    public IORAddressingInfo ior() {
        return (IORAddressingInfo) _value;
    }

    public void ior(IORAddressingInfo value) {
        _discriminator = 2;
        _value = value;
    }

    /**
     * The object key, taken out of the profile where the address is one.
     */
    public byte[] extractObjectKey() {
        if (_discriminator == 0)
            return object_key();
        TaggedProfile profile = _discriminator == 1 ? profile() : ior().ior.profiles[ior().selected_profile_index];
        return ((ProfileBodyValue) _orb.getEntityRegistry().getProfileFactory(profile.tag).create(profile)).object_key.toOctetSequence();
    }
}
