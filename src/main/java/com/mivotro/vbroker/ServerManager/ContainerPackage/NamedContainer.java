/*
 * IDL struct ServerManager::Container::NamedContainer: a container and the name it has in its parent.
 */
package com.mivotro.vbroker.ServerManager.ContainerPackage;

import com.mivotro.vbroker.ServerManager.Container;

public final class NamedContainer implements org.omg.CORBA.portable.IDLEntity {
    public String name;
    public Container value;

    public NamedContainer() {
    }

    public NamedContainer(String name, Container value) {
        this.name = name;
        this.value = value;
    }
}
