/*
 * Runs the server side of one engine. Connections accepted by its current Listener are added as
 * ProtocolAdapter objects, reported back through dispatchCompleted and dropped through
 * removeConnection, with its RequestDispatcher exposed by currentDispatcher. The counters split
 * threads and connections into idle, in-use and timed-out groups, with threadsAllocated and
 * connectionTotal as totals and connectionCount as the active ones. shutdown closes listeners,
 * connections and dispatchers, and getEngine and getName tie the manager back to the ServerEngine
 * that created it.
 */
package com.mivotro.vbroker.ProtocolEngine;

import org.omg.CORBA.portable.IDLEntity;

/**
 * ServerEngine.scms returns these managers, and its threadsAllocated, connectionTotal and
 * connectionCount are documented as totals over them, so a change to these counters also shows up
 * in the engine's sums.
 */
public interface ServerConnectionManager extends IDLEntity {

  /**
   * Return the RequestDispatcher currently used by this ConnectionManager.
   *
   * @return The RequestDispatcher
   */
  public RequestDispatcher currentDispatcher();

  /**
   * Return the Listener currently used by this ConnectionManager.
   * 
   *
   * @return The Listener
   */
  public Listener currentListener();

  /**
   * Add a server connection that has been made to this server connection manager.
   * 
   *
   * @param conn A ProtocolAdapter representing the connection that was made.
   */
  public void addConnection(ProtocolAdapter conn);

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
   * Return total number of connections that have timed out and need to be closed.
   *
   */
  public int idledTimeoutConnections();

  /**
   * Return the total number of idle connections.
   *
   */
  public int idleConnections();

  /**
   * Return number of connections being handled by a thread.
   *
   */
  public int inUseConnections();

  /**
   * Return the total number of threads (idle and active).
   *
   */
  public int threadsAllocated();

  /**
   * Return the total number of connections (idle and active).
   *
   */
  public int connectionTotal();

  /**
   * Return the current number of connections being used (i.e. active).
   *
   */
  public int connectionCount();

  /**
   * @return The ServerEngine that created this ServerConnectionManager.
   */
  public ServerEngine getEngine();

  /**
   * @return The name of this ServerConnectionManager.
   */
  public String getName();

  /**
   * Shutdown the listeners, connections and dispatchers.
   */
  public void shutdown();

  /**
   * Informs this <CODE>ServerConnectionManager</CODE> that dispatch is completed.
   *
   * @param conn the <CODE>ProtocolAdapter</CODE> that has completed dispatch.
   */
  public void dispatchCompleted(ProtocolAdapter conn);

  /**
   * Removes the <CODE>ProtocolAdapter</CODE> from the list of
   * active connections.
   *
   * @param conn the <CODE>ProtocolAdapter</CODE> to remove.
   */
  public void removeConnection(ProtocolAdapter conn);
} // ServerConnectionManager
