/*
 * The ORB's properties (the "VBPropertyManager" initial reference): what ORB.init was given, the
 * system properties and the defaults services add from their resources. Objects registered for a
 * property are told its value through the setter named after the property's last part
 * (vbroker.orb.gatekeeper.ior gives setIor), with a String or int argument.
 */
package com.mivotro.vbroker.properties;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.omg.CORBA.BAD_PARAM;

public class PropertyManager extends org.omg.CORBA.LocalObject {
    private Properties _props = new Properties();
    private Hashtable _listeners = new Hashtable();
    private Hashtable _owners = new Hashtable();

    public String getString(String name) {
        return _props.getProperty(name);
    }

    public String getString(String name, String defaultValue) {
        return _props.getProperty(name, defaultValue);
    }

    /**
     * The property as a boolean; BAD_PARAM when it is not set.
     */
    public boolean getBoolean(String name) {
        if (getString(name) == null)
            throw new BAD_PARAM("Property " + name + " is not set");
        return getBoolean(name, false);
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        String value = getString(name);
        return value == null ? defaultValue : toBoolean(value.trim());
    }

    public int getInt(String name) {
        return getInt(name, 0);
    }

    public int getInt(String name, int defaultValue) {
        String value = getString(name);
        if (value == null)
            return defaultValue;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The names of the properties that start with prefix.
     */
    public synchronized Enumeration propertyNames(String prefix) {
        Vector names = new Vector();
        for (Enumeration e = _props.propertyNames(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            if (name.startsWith(prefix))
                names.addElement(name);
        }
        return names.elements();
    }

    /**
     * Adds the properties of a resource next to cls as defaults: names already set keep their
     * values.
     */
    public void addProperties(Class cls, String resource) {
        InputStream in = cls.getResourceAsStream(resource);
        if (in == null)
            return;
        Properties defaults = new Properties();
        try {
            try {
                defaults.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new BAD_PARAM("Cannot read " + resource + ": " + e);
        }
        for (Enumeration e = defaults.propertyNames(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            addProperty(name, defaults.getProperty(name));
        }
    }

    /**
     * Sets a property unless it is set already.
     */
    public synchronized void addProperty(String name, String value) {
        if (_props.getProperty(name) == null)
            setProperty(name, value);
    }

    public void addProperty(String name, boolean value) {
        addProperty(name, String.valueOf(value));
    }

    /**
     * Sets a property and tells the objects registered for it.
     */
    public void setProperty(String name, String value) {
        Vector listeners;
        synchronized (this) {
            _props.setProperty(name, value);
            listeners = (Vector) _listeners.get(name);
            listeners = listeners == null ? new Vector() : (Vector) listeners.clone();
        }
        Object owner = _owners.get(name);
        if (owner != null && !listeners.contains(owner))
            listeners.addElement(owner);
        for (Enumeration e = listeners.elements(); e.hasMoreElements();)
            notify(e.nextElement(), name, value);
    }

    /**
     * Registers observer for a property: it is told the value now, when there is one, and each
     * time the property is set.
     */
    public void registerObserver(Object observer, String name) {
        synchronized (this) {
            Vector listeners = (Vector) _listeners.get(name);
            if (listeners == null)
                _listeners.put(name, listeners = new Vector());
            listeners.addElement(observer);
        }
        String value = getString(name);
        if (value != null)
            notify(observer, name, value);
    }

    /**
     * Makes owner the object that the property configures: it is told the value now, when there
     * is one, and each time the property is set.
     */
    public void registerOwner(Object owner, String name, short mode) {
        _owners.put(name, owner);
        String value = getString(name);
        if (value != null)
            notify(owner, name, value);
    }

    private static boolean toBoolean(String value) {
        return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes")
            || value.equalsIgnoreCase("on") || value.equals("1");
    }

    /**
     * Calls target's setter for the property's last part with the value in the setter's type.
     */
    private static void notify(Object target, String name, String value) {
        String part = name.substring(name.lastIndexOf('.') + 1);
        if (part.length() == 0)
            return;
        String setter = "set" + Character.toUpperCase(part.charAt(0)) + part.substring(1);
        Method[] methods = target.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            Class[] params = methods[i].getParameterTypes();
            if (!methods[i].getName().equals(setter) || params.length != 1)
                continue;
            Object arg;
            if (params[0] == String.class)
                arg = value;
            else if (params[0] == Integer.TYPE)
                arg = new Integer(Integer.parseInt(value.trim()));
            else
                continue;
            try {
                methods[i].invoke(target, new Object[] { arg });
            } catch (Exception e) {
                throw new BAD_PARAM("Cannot set " + name + " on " + target.getClass().getName() + ": " + e);
            }
            return;
        }
    }
}
