/*
 * A list of named values (request arguments, context values).
 */
package com.mivotro.vbroker.orb;

import java.util.Vector;

import org.omg.CORBA.Any;
import org.omg.CORBA.Bounds;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;

public class NVListImpl extends NVList {
    private org.omg.CORBA.ORB _orb;
    private Vector _items = new Vector();

    public NVListImpl(org.omg.CORBA.ORB orb) {
        _orb = orb;
    }

    public int count() {
        return _items.size();
    }

    public NamedValue add(int flags) {
        return add_value(null, _orb.create_any(), flags);
    }

    public NamedValue add_item(String name, int flags) {
        return add_value(name, _orb.create_any(), flags);
    }

    public NamedValue add_value(String name, Any value, int flags) {
        NamedValue nv = new NamedValueImpl(name, value, flags);
        _items.addElement(nv);
        return nv;
    }

    public NamedValue item(int index) throws Bounds {
        if (index < 0 || index >= _items.size())
            throw new Bounds();
        return (NamedValue) _items.elementAt(index);
    }

    public void remove(int index) throws Bounds {
        if (index < 0 || index >= _items.size())
            throw new Bounds();
        _items.removeElementAt(index);
    }
}
