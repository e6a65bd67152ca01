/*
 * Declares a store for Property values: write one or many, read one by name or all, plus open and
 * close; every method can throw StorageException, and read_property also NameInvalid.
 */
package com.mivotro.vbroker.ServerManager;

import com.mivotro.vbroker.ServerManager.ContainerPackage.NameInvalid;
import com.mivotro.vbroker.ServerManager.ContainerPackage.Property;

public interface StorageOperations {
    void write_property(Property property) throws StorageException ;
    void write_properties(Property properties[]) throws StorageException ;
    Property read_property(String name) throws StorageException, NameInvalid ;
    Property[] read_properties() throws StorageException ;
    void close() throws StorageException ;
    void open() throws StorageException ;
}
