/*
 * IDL struct ServerManager::Container::Property: a property's name, its value in an any and
 * whether it may be set.
 */
package com.mivotro.vbroker.ServerManager.ContainerPackage;

public final class Property implements org.omg.CORBA.portable.IDLEntity {
    public String name;
    public org.omg.CORBA.Any value;
    public RWStatus rw_status;

    public Property() {
    }

    public Property(String name, org.omg.CORBA.Any value, RWStatus rw_status) {
        this.name = name;
        this.value = value;
        this.rw_status = rw_status;
    }
}
