/*
 * Local interface EventQueue::EventListener: a listener registered with the event queue manager.
 */
package com.mivotro.vbroker.EventQueue;

public interface EventListener extends EventListenerOperations, org.omg.CORBA.LocalInterface, org.omg.CORBA.portable.IDLEntity {
}
