/*
 * Declares the operations a container offers: properties whose values travel as CORBA Any, named
 * child containers, named operations run through do_operation, and saving or loading properties
 * against a Storage. Only signatures appear here, so the throws clauses are what bind an
 * implementation; NameAlreadyPresent, for example, is declared only by the two add methods.
 */
package com.mivotro.vbroker.ServerManager;

import com.mivotro.vbroker.ServerManager.ContainerPackage.NameAlreadyPresent;
import com.mivotro.vbroker.ServerManager.ContainerPackage.NameInvalid;
import com.mivotro.vbroker.ServerManager.ContainerPackage.NamedContainer;
import com.mivotro.vbroker.ServerManager.ContainerPackage.Operation;
import com.mivotro.vbroker.ServerManager.ContainerPackage.OperationFailed;
import com.mivotro.vbroker.ServerManager.ContainerPackage.Property;
import com.mivotro.vbroker.ServerManager.ContainerPackage.ValueInvalid;
import com.mivotro.vbroker.ServerManager.ContainerPackage.ValueNotSettable;
import com.mivotro.vbroker.ServerManager.ContainerPackage.VersionInfo;

import org.omg.CORBA.Any;

public interface ContainerOperations {
    Property[] get_changed_properties() ;
    VersionInfo version() ;
    Storage get_storage() ;
    /**
     * The boolean is passed alongside the new Storage, and set_storage declares no checked
     * exception at all.
     */
    void set_storage(Storage newStorage, boolean migrate) ;
    /**
     * Unlike add_container, this takes the name separately from a bare Container and can report
     * the value as not settable.
     */
    void set_container(String name, Container newContainer) throws NameInvalid, ValueInvalid, ValueNotSettable ;
    void add_container(NamedContainer newContainer) throws NameAlreadyPresent, ValueInvalid ;
    NamedContainer get_container(String name) throws NameInvalid ;
    NamedContainer[] get_all_containers() ;
    String[] list_all_containers() ;
    /**
     * The result is an Any, so its type is not fixed by the signature and the caller must extract
     * it accordingly.
     */
    Any do_operation(Operation oper) throws NameInvalid, ValueInvalid, OperationFailed ;
    Operation get_operation(String name) throws NameInvalid ;
    Operation[] get_all_operations() ;
    String[] list_all_operations() ;
    /**
     * restore_properties and persist_properties both take a goDeep flag and are the only methods
     * here that declare StorageException.
     */
    void restore_properties(boolean goDeep) throws StorageException ;
    void persist_properties(boolean goDeep) throws StorageException ;
    String[] get_value_chain(String name) throws NameInvalid ;
    void set_properties(Property[] properties) throws NameInvalid, ValueInvalid, ValueNotSettable ;
    void set_property(String name, Any value) throws NameInvalid, ValueInvalid, ValueNotSettable ;
    void add_property(Property property) throws NameAlreadyPresent, NameInvalid, ValueInvalid ;
    Property get_property(String name) throws NameInvalid ;
    Property[] get_all_properties() ;
    String[] list_all_properties() ;
}
