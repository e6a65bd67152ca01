/*
 * A server manager container whose properties are the ORB's properties under a prefix (from its
 * PropertyManager), plus those a subclass puts in _propTable; the operations a subclass puts in
 * _opTable it runs in its own do_operation. Values are kept as text; a property set is written to
 * the container's storage, which set_storage also hands on to the child containers (and with
 * migrate first sets the properties the storage holds, then writes the settable properties into).
 */
package com.mivotro.vbroker.ServerManager;

import com.mivotro.vbroker.ServerManager.ContainerPackage.NameAlreadyPresent;
import com.mivotro.vbroker.ServerManager.ContainerPackage.NameInvalid;
import com.mivotro.vbroker.ServerManager.ContainerPackage.NamedContainer;
import com.mivotro.vbroker.ServerManager.ContainerPackage.Operation;
import com.mivotro.vbroker.ServerManager.ContainerPackage.OperationFailed;
import com.mivotro.vbroker.ServerManager.ContainerPackage.Property;
import com.mivotro.vbroker.ServerManager.ContainerPackage.RWStatus;
import com.mivotro.vbroker.ServerManager.ContainerPackage.ValueInvalid;
import com.mivotro.vbroker.ServerManager.ContainerPackage.ValueNotSettable;
import com.mivotro.vbroker.ServerManager.ContainerPackage.VersionInfo;
import com.mivotro.vbroker.properties.PropertyManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.omg.CORBA.Any;
import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.PERSIST_STORE;
import org.omg.CORBA.TCKind;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

public class PMContainerImpl extends ContainerPOA {
    protected com.mivotro.vbroker.orb.ORB _orb;
    protected PropertyManager _pm;
    protected POA _vbRootPoa;
    protected Hashtable _propTable = new Hashtable();
    protected Hashtable _opTable = new Hashtable();
    private Hashtable _containers = new Hashtable();
    private String _prefix;
    private Storage _storage;

    public PMContainerImpl(com.mivotro.vbroker.orb.ORB orb, String prefix) {
        _orb = orb;
        _pm = orb.getPropertyManager();
        _prefix = prefix;
        try {
            _vbRootPoa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
        } catch (org.omg.CORBA.ORBPackage.InvalidName e) {
            throw new INITIALIZE(e.toString());
        }
    }

    /**
     * The servant as a container of the name, activated in the root POA.
     */
    public NamedContainer servantToNamedContainer(String name, PMContainerImpl servant) {
        try {
            return new NamedContainer(name, ContainerHelper.narrow(_vbRootPoa.servant_to_reference(servant)));
        } catch (org.omg.CORBA.UserException e) {
            throw new INTERNAL(e.toString());
        }
    }

    /**
     * The text a property value is kept as: a string, boolean or integer.
     */
    static String text(Any value) throws ValueInvalid {
        switch (value.type().kind().value()) {
            case TCKind._tk_string:
                return value.extract_string();
            case TCKind._tk_boolean:
                return String.valueOf(value.extract_boolean());
            case TCKind._tk_long:
                return String.valueOf(value.extract_long());
            case TCKind._tk_short:
                return String.valueOf(value.extract_short());
            default:
                throw new ValueInvalid();
        }
    }

    // properties

    public String[] list_all_properties() {
        Vector names = new Vector(_propTable.keySet());
        for (Enumeration e = _pm.propertyNames(_prefix); e.hasMoreElements();) {
            Object name = e.nextElement();
            if (!names.contains(name))
                names.addElement(name);
        }
        return (String[]) names.toArray(new String[0]);
    }

    public Property get_property(String name) throws NameInvalid {
        String value = name.startsWith(_prefix) || _propTable.containsKey(name) ? _pm.getString(name) : null;
        if (value == null) {
            Object own = _propTable.get(name);
            if (own == null)
                throw new NameInvalid();
            value = own.toString();
        }
        Any any = _orb.create_any();
        any.insert_string(value);
        return new Property(name, any, RWStatus.READWRITE_ALL);
    }

    public Property[] get_all_properties() {
        String[] names = list_all_properties();
        Vector result = new Vector();
        for (int i = 0; i < names.length; i++) {
            try {
                result.addElement(get_property(names[i]));
            } catch (NameInvalid e) {
                // gone meanwhile
            }
        }
        return (Property[]) result.toArray(new Property[0]);
    }

    public Property[] get_changed_properties() {
        throw new NO_IMPLEMENT("get_changed_properties");
    }

    public String[] get_value_chain(String name) {
        throw new NO_IMPLEMENT("get_value_chain");
    }

    /**
     * Sets a property of the prefix (a new one too) or of _propTable, unless get_property calls
     * it read-only, and writes it to the storage.
     */
    public void set_property(String name, Any value) throws NameInvalid, ValueInvalid, ValueNotSettable {
        if (!name.startsWith(_prefix) && !_propTable.containsKey(name))
            throw new NameInvalid();
        try {
            if (get_property(name).rw_status == RWStatus.READONLY_ALL)
                throw new ValueNotSettable();
        } catch (NameInvalid e) {
            // a new property of the prefix
        }
        String text = text(value);
        _pm.setProperty(name, text);
        if (_propTable.containsKey(name))
            _propTable.put(name, text);
        Storage storage = _storage;
        if (storage != null) {
            try {
                storage.write_property(new Property(name, value, RWStatus.READWRITE_ALL));
            } catch (StorageException e) {
                throw new PERSIST_STORE(e.toString());
            }
        }
    }

    public void set_properties(Property[] properties) throws NameInvalid, ValueInvalid, ValueNotSettable {
        for (int i = 0; i < properties.length; i++)
            set_property(properties[i].name, properties[i].value);
    }

    public void add_property(Property property) throws NameAlreadyPresent, NameInvalid, ValueInvalid {
        try {
            get_property(property.name);
            throw new NameAlreadyPresent();
        } catch (NameInvalid e) {
            // not there yet
        }
        try {
            set_property(property.name, property.value);
        } catch (ValueNotSettable e) {
            throw new INTERNAL(e.toString());
        }
    }

    // storage

    public Storage get_storage() {
        return _storage;
    }

    public void set_storage(Storage newStorage, boolean migrate) {
        _storage = newStorage;
        try {
            if (migrate) {
                restore_properties(false);
                persist_properties(false);
            }
        } catch (StorageException e) {
            throw new PERSIST_STORE(e.toString());
        }
        for (Enumeration e = _containers.elements(); e.hasMoreElements();)
            ((Container) e.nextElement()).set_storage(newStorage, migrate);
    }

    /**
     * Writes the settable properties to the storage.
     */
    public void persist_properties(boolean goDeep) throws StorageException {
        Property[] all = get_all_properties();
        Vector settable = new Vector();
        for (int i = 0; i < all.length; i++)
            if (all[i].rw_status == RWStatus.READWRITE_ALL)
                settable.addElement(all[i]);
        if (_storage != null)
            _storage.write_properties((Property[]) settable.toArray(new Property[0]));
        for (Enumeration e = _containers.elements(); goDeep && e.hasMoreElements();)
            ((Container) e.nextElement()).persist_properties(true);
    }

    /**
     * Sets the properties of this container that the storage holds.
     */
    public void restore_properties(boolean goDeep) throws StorageException {
        Property[] stored = _storage == null ? new Property[0] : _storage.read_properties();
        for (int i = 0; i < stored.length; i++) {
            try {
                set_property(stored[i].name, stored[i].value);
            } catch (org.omg.CORBA.UserException e) {
                // not one of this container's
            }
        }
        for (Enumeration e = _containers.elements(); goDeep && e.hasMoreElements();)
            ((Container) e.nextElement()).restore_properties(true);
    }

    // operations

    public Any do_operation(Operation oper) throws NameInvalid, ValueInvalid, OperationFailed {
        throw new NameInvalid();
    }

    public Operation get_operation(String name) throws NameInvalid {
        Operation op = (Operation) _opTable.get(name);
        if (op == null)
            throw new NameInvalid();
        return op;
    }

    public Operation[] get_all_operations() {
        return (Operation[]) _opTable.values().toArray(new Operation[0]);
    }

    public String[] list_all_operations() {
        return (String[]) _opTable.keySet().toArray(new String[0]);
    }

    // containers

    /**
     * The child of the name; "" is this container.
     */
    public NamedContainer get_container(String name) throws NameInvalid {
        if (name.length() == 0)
            return new NamedContainer("", ContainerHelper.narrow(_this_object()));
        Container child = (Container) _containers.get(name);
        if (child == null)
            throw new NameInvalid();
        return new NamedContainer(name, child);
    }

    public NamedContainer[] get_all_containers() {
        Vector result = new Vector();
        for (Enumeration e = _containers.keys(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            result.addElement(new NamedContainer(name, (Container) _containers.get(name)));
        }
        return (NamedContainer[]) result.toArray(new NamedContainer[0]);
    }

    public String[] list_all_containers() {
        return (String[]) _containers.keySet().toArray(new String[0]);
    }

    public void add_container(NamedContainer newContainer) throws NameAlreadyPresent, ValueInvalid {
        if (newContainer.value == null)
            throw new ValueInvalid();
        synchronized (_containers) {
            if (_containers.containsKey(newContainer.name))
                throw new NameAlreadyPresent();
            _containers.put(newContainer.name, newContainer.value);
        }
        if (_storage != null)
            newContainer.value.set_storage(_storage, false);
    }

    public void set_container(String name, Container newContainer) throws NameInvalid, ValueInvalid {
        if (newContainer == null)
            throw new ValueInvalid();
        if (!_containers.containsKey(name))
            throw new NameInvalid();
        _containers.put(name, newContainer);
    }

    public VersionInfo version() {
        throw new NO_IMPLEMENT("version");
    }
}
