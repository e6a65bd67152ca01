/*
 * Registry that adds, removes and lists event listeners per EventType, and is itself an
 * InterceptorManager.
 */
package com.mivotro.vbroker.EventQueue;

import com.mivotro.vbroker.interceptor.InterceptorManager;

public interface EventQueueManagerOperations extends InterceptorManager {
  EventListener[] get_listeners(EventType eventType);
  void unregister_listener(EventListener l, EventType eventType);
  void register_listener(EventListener l, EventType eventType);
}
