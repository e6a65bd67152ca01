/*
 * The names of the context properties a DII request sends.
 */
package com.mivotro.vbroker.orb;

import java.util.Vector;
import org.omg.CORBA.Bounds;

class ContextListImpl extends org.omg.CORBA.ContextList {
    private Vector _names = new Vector();

    public int count() {
        return _names.size();
    }

    public void add(String ctx) {
        _names.addElement(ctx);
    }

    public String item(int index) throws Bounds {
        if (index < 0 || index >= _names.size())
            throw new Bounds();
        return (String) _names.elementAt(index);
    }

    public void remove(int index) throws Bounds {
        item(index);
        _names.removeElementAt(index);
    }
}
