/*
 * Client stub of ServerManager::Container. It sends the operations that the servers' containers
 * and their clients call (properties, operations, child containers, storage); the others are not
 * in this build and throw NO_IMPLEMENT.
 */
package com.mivotro.vbroker.ServerManager;

import com.mivotro.vbroker.ServerManager.ContainerPackage.NameAlreadyPresent;
import com.mivotro.vbroker.ServerManager.ContainerPackage.NameAlreadyPresentHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.NameInvalid;
import com.mivotro.vbroker.ServerManager.ContainerPackage.NameInvalidHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.NamedContainer;
import com.mivotro.vbroker.ServerManager.ContainerPackage.NamedContainerHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.Operation;
import com.mivotro.vbroker.ServerManager.ContainerPackage.OperationFailed;
import com.mivotro.vbroker.ServerManager.ContainerPackage.OperationFailedHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.OperationHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.Property;
import com.mivotro.vbroker.ServerManager.ContainerPackage.PropertyHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.ValueInvalid;
import com.mivotro.vbroker.ServerManager.ContainerPackage.ValueInvalidHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.ValueNotSettable;
import com.mivotro.vbroker.ServerManager.ContainerPackage.ValueNotSettableHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.VersionInfo;

import org.omg.CORBA.Any;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

public class _ContainerStub extends com.mivotro.vbroker.CORBA.portable.ObjectImpl implements Container {
    private static String[] __ids = { ContainerHelper.id() };

    public String[] _ids() {
        return (String[])__ids.clone();
    }

    public Property get_property(String name) throws NameInvalid {
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = _request("get_property", true);
                out.write_string(name);
                in = _invoke(out);
                return PropertyHelper.read(in);
            } catch (ApplicationException e) {
                in = e.getInputStream();
                if (NameInvalidHelper.id().equals(e.getId()))
                    throw NameInvalidHelper.read(in);
                throw new UNKNOWN("Unexpected User Exception: " + e.getId());
            } catch (RemarshalException e) {
                // retry the request
            } finally {
                _releaseReply(in);
            }
        }
    }

    public void set_property(String name, Any value) throws NameInvalid, ValueInvalid, ValueNotSettable {
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = _request("set_property", true);
                out.write_string(name);
                out.write_any(value);
                in = _invoke(out);
                return;
            } catch (ApplicationException e) {
                in = e.getInputStream();
                String id = e.getId();
                if (NameInvalidHelper.id().equals(id))
                    throw NameInvalidHelper.read(in);
                if (ValueInvalidHelper.id().equals(id))
                    throw ValueInvalidHelper.read(in);
                if (ValueNotSettableHelper.id().equals(id))
                    throw ValueNotSettableHelper.read(in);
                throw new UNKNOWN("Unexpected User Exception: " + id);
            } catch (RemarshalException e) {
                // retry the request
            } finally {
                _releaseReply(in);
            }
        }
    }

    public Any do_operation(Operation oper) throws NameInvalid, ValueInvalid, OperationFailed {
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = _request("do_operation", true);
                OperationHelper.write(out, oper);
                in = _invoke(out);
                return in.read_any();
            } catch (ApplicationException e) {
                in = e.getInputStream();
                String id = e.getId();
                if (NameInvalidHelper.id().equals(id))
                    throw NameInvalidHelper.read(in);
                if (ValueInvalidHelper.id().equals(id))
                    throw ValueInvalidHelper.read(in);
                if (OperationFailedHelper.id().equals(id))
                    throw OperationFailedHelper.read(in);
                throw new UNKNOWN("Unexpected User Exception: " + id);
            } catch (RemarshalException e) {
                // retry the request
            } finally {
                _releaseReply(in);
            }
        }
    }

    public Operation get_operation(String name) throws NameInvalid {
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = _request("get_operation", true);
                out.write_string(name);
                in = _invoke(out);
                return OperationHelper.read(in);
            } catch (ApplicationException e) {
                in = e.getInputStream();
                if (NameInvalidHelper.id().equals(e.getId()))
                    throw NameInvalidHelper.read(in);
                throw new UNKNOWN("Unexpected User Exception: " + e.getId());
            } catch (RemarshalException e) {
                // retry the request
            } finally {
                _releaseReply(in);
            }
        }
    }

    public NamedContainer get_container(String name) throws NameInvalid {
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = _request("get_container", true);
                out.write_string(name);
                in = _invoke(out);
                return NamedContainerHelper.read(in);
            } catch (ApplicationException e) {
                in = e.getInputStream();
                if (NameInvalidHelper.id().equals(e.getId()))
                    throw NameInvalidHelper.read(in);
                throw new UNKNOWN("Unexpected User Exception: " + e.getId());
            } catch (RemarshalException e) {
                // retry the request
            } finally {
                _releaseReply(in);
            }
        }
    }

    public void add_container(NamedContainer newContainer) throws NameAlreadyPresent, ValueInvalid {
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = _request("add_container", true);
                NamedContainerHelper.write(out, newContainer);
                in = _invoke(out);
                return;
            } catch (ApplicationException e) {
                in = e.getInputStream();
                String id = e.getId();
                if (NameAlreadyPresentHelper.id().equals(id))
                    throw NameAlreadyPresentHelper.read(in);
                if (ValueInvalidHelper.id().equals(id))
                    throw ValueInvalidHelper.read(in);
                throw new UNKNOWN("Unexpected User Exception: " + id);
            } catch (RemarshalException e) {
                // retry the request
            } finally {
                _releaseReply(in);
            }
        }
    }

    public void set_storage(Storage newStorage, boolean migrate) {
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = _request("set_storage", true);
                StorageHelper.write(out, newStorage);
                out.write_boolean(migrate);
                in = _invoke(out);
                return;
            } catch (ApplicationException e) {
                in = e.getInputStream();
                throw new UNKNOWN("Unexpected User Exception: " + e.getId());
            } catch (RemarshalException e) {
                // retry the request
            } finally {
                _releaseReply(in);
            }
        }
    }

    // not in this build

    private static NO_IMPLEMENT absent(String operation) {
        return new NO_IMPLEMENT("Container." + operation + " is not in this build");
    }

    public Property[] get_changed_properties() {
        throw absent("get_changed_properties");
    }

    public VersionInfo version() {
        throw absent("version");
    }

    public Storage get_storage() {
        throw absent("get_storage");
    }

    public void set_container(String name, Container newContainer) {
        throw absent("set_container");
    }

    public NamedContainer[] get_all_containers() {
        throw absent("get_all_containers");
    }

    public String[] list_all_containers() {
        throw absent("list_all_containers");
    }

    public Operation[] get_all_operations() {
        throw absent("get_all_operations");
    }

    public String[] list_all_operations() {
        throw absent("list_all_operations");
    }

    public void restore_properties(boolean goDeep) {
        throw absent("restore_properties");
    }

    public void persist_properties(boolean goDeep) {
        throw absent("persist_properties");
    }

    public String[] get_value_chain(String name) {
        throw absent("get_value_chain");
    }

    public void set_properties(Property[] properties) {
        throw absent("set_properties");
    }

    public void add_property(Property property) {
        throw absent("add_property");
    }

    public Property[] get_all_properties() {
        throw absent("get_all_properties");
    }

    public String[] list_all_properties() {
        throw absent("list_all_properties");
    }
}
