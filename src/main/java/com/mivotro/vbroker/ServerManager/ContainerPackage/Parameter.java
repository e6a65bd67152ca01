/*
 * IDL struct ServerManager::Container::Parameter: one argument of an operation, its value in an any.
 */
package com.mivotro.vbroker.ServerManager.ContainerPackage;

public final class Parameter implements org.omg.CORBA.portable.IDLEntity {
    public org.omg.CORBA.Any value;

    public Parameter() {
    }

    public Parameter(org.omg.CORBA.Any value) {
        this.value = value;
    }
}
