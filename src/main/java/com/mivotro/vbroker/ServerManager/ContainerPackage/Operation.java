/*
 * IDL struct ServerManager::Container::Operation: an operation a container runs through
 * do_operation, its parameters and the TypeCode of its result.
 */
package com.mivotro.vbroker.ServerManager.ContainerPackage;

public final class Operation implements org.omg.CORBA.portable.IDLEntity {
    public String name;
    public Parameter[] params;
    public org.omg.CORBA.TypeCode result;

    public Operation() {
    }

    public Operation(String name, Parameter[] params, org.omg.CORBA.TypeCode result) {
        this.name = name;
        this.params = params;
        this.result = result;
    }
}
