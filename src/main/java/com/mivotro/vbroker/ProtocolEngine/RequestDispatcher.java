/*
 * Hands server-side connections to threads. Connections join and leave the set through
 * addConnection and removeConnection, dispatch processes successive requests on one connection,
 * and readCompleted signals that a request has been read so the connection can be read again. The
 * thread counters report the pool, with threadsAllocated covering idle and active threads, and
 * shutdown stops it. A ServerConnectionManager exposes its current dispatcher through
 * currentDispatcher.
 */
package com.mivotro.vbroker.ProtocolEngine;

import org.omg.CORBA.portable.IDLEntity;

public interface RequestDispatcher extends IDLEntity {

  /**
   * Return the current number of threads that had a timeout.
   *
   */
  public int idledTimeoutThreads();

  /**
   * Return the current number of idled threads.
   *
   */
  public int idleThreads();

  /**
   * Return number of threads currently handling connections.
   *
   */
  public int inUseThreads();

  /**
   * Return total number of threads.
   *
   */
  public int threadsAllocated(); // total number of threads (idle and active)

  /**
   * Indicates that this connection has finished reading a request
   * and is ready to continue reading or processing more requests.
   *
   * @param connection The connection that this call has completed
   * on.
   */
  public void readCompleted(ProtocolAdapter connection);

  /**
   * Indicates that the request dispatcher is to process sequentially
   * accepted requests on the same connection.
   *
   * @param connection The connection that the dispatcher is
   * processing multiple requests on.
   */
  public void dispatch(ProtocolAdapter connection);

  /**
   * Removes <CODE>ProtocolConnection</CODE> from the set of
   * <CODE>ProtocolConnection</CODE>s to be dispatched
   */
	public void removeConnection(ProtocolAdapter connection);

  /**
   * Adds a valid <CODE>ProtocolConnection</CODE> to the
   * set of <CODE>ProtocolConnection</CODE>s to be
   * dispatched.
   */
  public void addConnection(ProtocolAdapter connection);

  /**
   * Shutdown this RequestDispatcher.
   */
  public void shutdown();
} // RequestDispatcher
