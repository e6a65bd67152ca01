/*
 * Defines the client-side pool that hands out ProtocolConnection objects for a
 * ManagedClientEngineBid. connect obtains a connection for a bid within a timeout, duplicate and
 * release move a connection's reference count up and down, destroy discards one connection, and
 * shutdown ends the manager together with its connections. The count methods report the pool's
 * state, and EngineManager.connectionTotal is documented as a total over these managers. Callers
 * pair each connect or duplicate with a later release, since ProtocolConnection.refCount is
 * described as how many releases remain before the connection is closed.
 */
package com.mivotro.vbroker.ProtocolEngine;

import org.omg.CORBA.portable.IDLEntity;

/**
 * Specifies an interface for managing a pool of client-side outgoing
 * connections.  In particular, establishing a new connection (if
 * did not find an exested one- idle connection- that can be used 	
 * for this proppose), destroying a connection, using an existing 	
 * connection or put it back in the pool for later use.  Also,
 * maintaining usage statistics.
 *
 */
public interface ClientConnectionManager extends IDLEntity {

  /**
   * Return the current number of idled connections that had a timeout.
   *
   */
  public int idledTimeoutConnectionCount();

  /**
   * Return the current number of idled connections.
   *
   */
  public int idleConnectionCount();

  /**
   * Return the current number of assigned and activated connections.
   *
   */
  public int inUseConnectionCount();

  /**
   *  Return the current number of assigned connections.
   *
   */
  public int cachedConnectionCount();

  /**
   * Return the current number of active connections.
   *
   */
  public int activeConnectionCount();

  /**
   * Unlike connect, this takes a connection already in hand along with its bid and returns a
   * ProtocolConnection; callers keep the returned reference.
   */
  public ProtocolConnection use(ManagedClientEngineBid bid, ProtocolConnection conn);

  /**
   * Shutdown the ccm.  This will end operation of the ccm and any of
   * its connections.
   *
   */
  public void shutdown();

  /**
   * Destroy a <CODE>ProtocolConnection</CODE>.
   *
   * @param conn the <CODE>ProtocolConnection</CODE> instance.
   */
  public void destroy(ProtocolConnection conn);

  /**
   * Release a <CODE>ProtocolConnection</CODE> for use by other invocations.
   *
   * @param conn the <CODE>ProtocolConnection</CODE> instance.
   */
  public void release(ProtocolConnection conn);

  /**
   * Duplicate a <CODE>ProtocolConnection</CODE>. This will create a duplicate
   * reference to be returned to the cache at a later date.
   *
   * @param conn the <CODE>ProtocolConnection</CODE> instance.
   */
  public void duplicate(ProtocolConnection conn);

  /**
   * Get a connection for the identified bid.
   *
   * @param bid The bid to be used for getting a <CODE>ProtocolConnection</CODE>.
   * @return A connection to be used for communicating to the target.
   */
  public ProtocolConnection connect(ManagedClientEngineBid bid, long timeout);
} // ClientConnectionManager
