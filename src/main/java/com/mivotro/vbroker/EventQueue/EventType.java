/*
 * IDL enum EventQueue::EventType: the kind of event a listener is registered for. Nothing in this
 * build makes or reads one; it is only a parameter type of EventQueueManagerOperations.
 */
package com.mivotro.vbroker.EventQueue;

public final class EventType implements org.omg.CORBA.portable.IDLEntity {
}
