/*
 * A named value of an NVList: name, Any and the ARG_IN/OUT/INOUT flags.
 */
package com.mivotro.vbroker.orb;

import org.omg.CORBA.Any;
import org.omg.CORBA.NamedValue;

public class NamedValueImpl extends NamedValue {
    private String _name;
    private Any _value;
    private int _flags;

    public NamedValueImpl(String name, Any value, int flags) {
        _name = name;
        _value = value;
        _flags = flags;
    }

    public String name() {
        return _name;
    }

    public Any value() {
        return _value;
    }

    public int flags() {
        return _flags;
    }
}
