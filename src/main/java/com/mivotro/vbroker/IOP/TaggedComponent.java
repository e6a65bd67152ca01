/*
 * IDL struct IOP::TaggedComponent, a component of a profile: its tag and its encapsulated body.
 */
package com.mivotro.vbroker.IOP;

public final class TaggedComponent implements org.omg.CORBA.portable.IDLEntity {
    public int tag;
    public byte[] component_data;

    public TaggedComponent() {
    }

    public TaggedComponent(int tag, byte[] component_data) {
        this.tag = tag;
        this.component_data = component_data;
    }
}
