/*
 * Operations of EventQueue::EventListener, the base of the event queue's listeners; the listener
 * kinds (ConnEventListener) add their own.
 */
package com.mivotro.vbroker.EventQueue;

public interface EventListenerOperations {
}
