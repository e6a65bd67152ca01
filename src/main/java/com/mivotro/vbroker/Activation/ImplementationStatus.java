/*
 * IDL struct Activation::ImplementationStatus: an implementation's interface and implementation
 * names and the state of its server.
 */
package com.mivotro.vbroker.Activation;

public final class ImplementationStatus implements org.omg.CORBA.portable.IDLEntity {
    public String interface_name;
    public String impl_name;
    public State status;

    public ImplementationStatus() {
    }

    public ImplementationStatus(String interface_name, String impl_name, State status) {
        this.interface_name = interface_name;
        this.impl_name = impl_name;
        this.status = status;
    }
}
