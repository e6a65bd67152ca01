/*
 * The TypeCodes of the user exceptions a DII request may raise.
 */
package com.mivotro.vbroker.orb;

import java.util.Vector;
import org.omg.CORBA.Bounds;
import org.omg.CORBA.TypeCode;

class ExceptionListImpl extends org.omg.CORBA.ExceptionList {
    private Vector _types = new Vector();

    public int count() {
        return _types.size();
    }

    public void add(TypeCode exc) {
        _types.addElement(exc);
    }

    public TypeCode item(int index) throws Bounds {
        if (index < 0 || index >= _types.size())
            throw new Bounds();
        return (TypeCode) _types.elementAt(index);
    }

    public void remove(int index) throws Bounds {
        item(index);
        _types.removeElementAt(index);
    }
}
