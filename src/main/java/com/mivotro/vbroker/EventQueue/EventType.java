/*
 * IDL enum EventQueue::EventType: the kind of event a listener is registered for. Its values are
 * not used in this build.
 */
package com.mivotro.vbroker.EventQueue;

public final class EventType implements org.omg.CORBA.portable.IDLEntity {
    private int __value;

    public int value() {
        return __value;
    }

    protected EventType(int value) {
        __value = value;
    }
}
