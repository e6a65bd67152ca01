/*
 * Callback contract notified when a connection is established or closed.
 */
package com.mivotro.vbroker.EventQueue;

public interface ConnEventListenerOperations extends EventListenerOperations {
  void conn_closed(ConnInfo connInfo);
  void conn_established(ConnInfo connInfo);
}
