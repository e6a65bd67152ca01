/*
 * Wraps one accepted server-side connection: a Listener produces it, and a ServerConnectionManager
 * and a RequestDispatcher take it through addConnection. A thread marks its work taken with
 * setWorkAvailable(true, ...) before reading or dispatching a Message, and marks it completed with
 * false afterwards. lastUsed and inUse let the owner judge idle connections, and close ends it.
 */
package com.mivotro.vbroker.ProtocolEngine;

import org.omg.CORBA.portable.IDLEntity;

public interface ProtocolAdapter extends IDLEntity {
  /** reject work for non-threaded configured objects */
  public void reject();

  /** Treat dispatcher as a MainThread dispatcher */
  public void dispatchOnMainThread();

  /** mark a connection's work as taken or ready
   *  @param taken true if the work has been taken (prepared for read/dispatch)
   *               false if the work has been completed
   */
  public void setWorkAvailable(boolean taken, Message msg, com.mivotro.vbroker.orb.ThreadLocal currentThread);

  /** test if work can/was assigned to this adaptor
   * @return true if work is assigned/available, false if not
   */
  public boolean isWorkAvailable();

  /** write independent Message to protocol adapter */
  public void dispatchMessage(Message msg, com.mivotro.vbroker.orb.ThreadLocal currentThread);
  /** Read the message from the protocol adapter.
   */
  public Message readMessage(com.mivotro.vbroker.orb.ThreadLocal currentThread);
  
  /** Fetch the connection instance from the protocol adapter.
   */
  public Connection getConnection();

  /** Close the protocol adapter */
  public boolean close();

  /** Time last used */
  public long lastUsed();

  /* Test is still valid */
  public boolean inUse();
} // ProtocolAdapter
