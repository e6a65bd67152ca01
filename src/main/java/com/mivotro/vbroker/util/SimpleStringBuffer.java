/*
 * An unsynchronized string buffer, for building names such as MethodDescriptor's mangled
 * operation names.
 */
package com.mivotro.vbroker.util;

public class SimpleStringBuffer {
    private StringBuilder _buffer;

    public SimpleStringBuffer(String initial) {
        _buffer = new StringBuilder(initial);
    }

    public SimpleStringBuffer append(String s) {
        _buffer.append(s);
        return this;
    }

    public SimpleStringBuffer append(char c) {
        _buffer.append(c);
        return this;
    }

    public String toString() {
        return _buffer.toString();
    }
}
