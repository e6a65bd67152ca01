/*
 * A storage that keeps the properties in a property file: each write saves the file, open reads
 * it again, and a property read back has its text as a string value.
 */
package com.mivotro.vbroker.ServerManager;

import com.mivotro.vbroker.ServerManager.ContainerPackage.NameInvalid;
import com.mivotro.vbroker.ServerManager.ContainerPackage.Property;
import com.mivotro.vbroker.ServerManager.ContainerPackage.RWStatus;
import com.mivotro.vbroker.ServerManager.ContainerPackage.ValueInvalid;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;

public class FileStorageImpl extends StoragePOA {
    private ORB _orb;
    private File _file;
    private Properties _props = new Properties();

    public FileStorageImpl(ORB orb, String fileName) {
        _orb = orb;
        _file = new File(fileName);
        try {
            open();
        } catch (StorageException e) {
            // an unreadable file is read again at open
        }
    }

    public synchronized void write_property(Property property) throws StorageException {
        put(property);
        close();
    }

    public synchronized void write_properties(Property[] properties) throws StorageException {
        for (int i = 0; i < properties.length; i++)
            put(properties[i]);
        close();
    }

    private void put(Property property) throws StorageException {
        try {
            _props.setProperty(property.name, PMContainerImpl.text(property.value));
        } catch (ValueInvalid e) {
            throw new StorageException(property.name);
        }
    }

    public synchronized Property read_property(String name) throws NameInvalid {
        String value = _props.getProperty(name);
        if (value == null)
            throw new NameInvalid();
        Any any = _orb.create_any();
        any.insert_string(value);
        return new Property(name, any, RWStatus.READWRITE_ALL);
    }

    public synchronized Property[] read_properties() {
        Vector result = new Vector();
        for (Enumeration e = _props.propertyNames(); e.hasMoreElements();) {
            try {
                result.addElement(read_property((String) e.nextElement()));
            } catch (NameInvalid ex) {
                throw new org.omg.CORBA.INTERNAL(ex.toString());
            }
        }
        return (Property[]) result.toArray(new Property[0]);
    }

    /**
     * Saves the properties to the file.
     */
    public synchronized void close() throws StorageException {
        try {
            FileOutputStream out = new FileOutputStream(_file);
            try {
                _props.store(out, null);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new StorageException(e.toString());
        }
    }

    /**
     * Reads the properties from the file, when there is one.
     */
    public synchronized void open() throws StorageException {
        if (!_file.exists())
            return;
        try {
            FileInputStream in = new FileInputStream(_file);
            try {
                _props.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new StorageException(e.toString());
        }
    }
}
