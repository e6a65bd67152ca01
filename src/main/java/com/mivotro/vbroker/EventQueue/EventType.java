/*
 * IDL enum EventQueue::EventType: the kind of event a listener is registered for. The one kind is
 * a connection's (CONN_EVENT), told to the ConnEventListeners.
 */
package com.mivotro.vbroker.EventQueue;

public final class EventType implements org.omg.CORBA.portable.IDLEntity {
    public static final EventType CONN_EVENT = new EventType();

    private EventType() {
    }
}
