/*
 * IDL struct IOP::ServiceContext, a service context of a GIOP message: its id and its encapsulated data.
 */
package com.mivotro.vbroker.IOP;

public final class ServiceContext implements org.omg.CORBA.portable.IDLEntity {
    public int context_id;
    public byte[] context_data;

    public ServiceContext() {
    }

    public ServiceContext(int context_id, byte[] context_data) {
        this.context_id = context_id;
        this.context_data = context_data;
    }
}
