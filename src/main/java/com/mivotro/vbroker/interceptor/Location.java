/*
 * Where an untyped object wrapper applies, as an IDL enum value.
 */
package com.mivotro.vbroker.interceptor;

public final class Location implements org.omg.CORBA.portable.IDLEntity {
    private final int _value;

    public Location(int value) {
        _value = value;
    }

    public int value() {
        return _value;
    }
}
