/*
 * IDL struct IOP::IOR: the type id and the tagged profiles of an object reference.
 */
package com.mivotro.vbroker.IOP;

public final class IOR implements org.omg.CORBA.portable.IDLEntity {
    public String type_id;
    public TaggedProfile[] profiles;

    public IOR() {
    }

    public IOR(String type_id, TaggedProfile[] profiles) {
        this.type_id = type_id;
        this.profiles = profiles;
    }
}
