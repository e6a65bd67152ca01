/*
 * Client stub of ServerManager::Container. It sends the operations on properties, operations,
 * child containers and storage; get_changed_properties, get_value_chain and version, which the
 * servers' containers do not serve, throw NO_IMPLEMENT.
 */
package com.mivotro.vbroker.ServerManager;

import com.mivotro.vbroker.ServerManager.ContainerPackage.NameAlreadyPresent;
import com.mivotro.vbroker.ServerManager.ContainerPackage.NameAlreadyPresentHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.NameInvalid;
import com.mivotro.vbroker.ServerManager.ContainerPackage.NameInvalidHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.NamedContainer;
import com.mivotro.vbroker.ServerManager.ContainerPackage.NamedContainerHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.NamedContainerSequenceHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.Operation;
import com.mivotro.vbroker.ServerManager.ContainerPackage.OperationFailed;
import com.mivotro.vbroker.ServerManager.ContainerPackage.OperationFailedHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.OperationHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.OperationSequenceHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.Property;
import com.mivotro.vbroker.ServerManager.ContainerPackage.PropertyHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.PropertySequenceHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.ValueInvalid;
import com.mivotro.vbroker.ServerManager.ContainerPackage.ValueInvalidHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.ValueNotSettable;
import com.mivotro.vbroker.ServerManager.ContainerPackage.ValueNotSettableHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.VersionInfo;

import org.omg.CORBA.Any;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.StringSeqHelper;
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

    public Storage get_storage() {
        while (true) {
            InputStream in = null;
            try {
                in = _invoke(_request("get_storage", true));
                return StorageHelper.read(in);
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

    public void set_container(String name, Container newContainer) throws NameInvalid, ValueInvalid, ValueNotSettable {
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = _request("set_container", true);
                out.write_string(name);
                ContainerHelper.write(out, newContainer);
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

    public NamedContainer[] get_all_containers() {
        while (true) {
            InputStream in = null;
            try {
                in = _invoke(_request("get_all_containers", true));
                return NamedContainerSequenceHelper.read(in);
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

    public String[] list_all_containers() {
        return names("list_all_containers");
    }

    public Operation[] get_all_operations() {
        while (true) {
            InputStream in = null;
            try {
                in = _invoke(_request("get_all_operations", true));
                return OperationSequenceHelper.read(in);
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

    public String[] list_all_operations() {
        return names("list_all_operations");
    }

    public void restore_properties(boolean goDeep) throws StorageException {
        storageOperation("restore_properties", goDeep);
    }

    public void persist_properties(boolean goDeep) throws StorageException {
        storageOperation("persist_properties", goDeep);
    }

    /**
     * Sends restore_properties or persist_properties.
     */
    private void storageOperation(String operation, boolean goDeep) throws StorageException {
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = _request(operation, true);
                out.write_boolean(goDeep);
                in = _invoke(out);
                return;
            } catch (ApplicationException e) {
                in = e.getInputStream();
                if (StorageExceptionHelper.id().equals(e.getId()))
                    throw StorageExceptionHelper.read(in);
                throw new UNKNOWN("Unexpected User Exception: " + e.getId());
            } catch (RemarshalException e) {
                // retry the request
            } finally {
                _releaseReply(in);
            }
        }
    }

    public void set_properties(Property[] properties) throws NameInvalid, ValueInvalid, ValueNotSettable {
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = _request("set_properties", true);
                PropertySequenceHelper.write(out, properties);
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

    public void add_property(Property property) throws NameAlreadyPresent, NameInvalid, ValueInvalid {
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = _request("add_property", true);
                PropertyHelper.write(out, property);
                in = _invoke(out);
                return;
            } catch (ApplicationException e) {
                in = e.getInputStream();
                String id = e.getId();
                if (NameAlreadyPresentHelper.id().equals(id))
                    throw NameAlreadyPresentHelper.read(in);
                if (NameInvalidHelper.id().equals(id))
                    throw NameInvalidHelper.read(in);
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

    public Property[] get_all_properties() {
        while (true) {
            InputStream in = null;
            try {
                in = _invoke(_request("get_all_properties", true));
                return PropertySequenceHelper.read(in);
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

    public String[] list_all_properties() {
        return names("list_all_properties");
    }

    /**
     * Sends one of the list_all_ operations, which answer a sequence of names.
     */
    private String[] names(String operation) {
        while (true) {
            InputStream in = null;
            try {
                in = _invoke(_request(operation, true));
                return StringSeqHelper.read(in);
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

    // operations the servers' containers give no meaning to

    private static NO_IMPLEMENT absent(String operation) {
        return new NO_IMPLEMENT("Container." + operation);
    }

    public Property[] get_changed_properties() {
        throw absent("get_changed_properties");
    }

    public VersionInfo version() {
        throw absent("version");
    }

    public String[] get_value_chain(String name) {
        throw absent("get_value_chain");
    }
}
