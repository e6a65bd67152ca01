/*
 * Represents one pooled client connection, handed out by a ClientConnectionManager and shared by
 * reference count. duplicate raises the count and returns the same object, release lowers it, and
 * refCount tells how many releases remain before the connection is closed. Requests travel through
 * invoke, which sends and waits, or through send_message, with replies fetched later by
 * receive_reply or checked with poll_reply. getState and setState hold per-connection values under
 * unique string keys.
 */
package com.mivotro.vbroker.ProtocolEngine;

import org.omg.CORBA.portable.IDLEntity;

/**
 * Request ids come from nextId and are the ids that receive_reply, poll_reply and cancel_request
 * take, so a caller that sends without waiting must keep each id to collect or cancel its reply.
 * getBid links the connection back to the ClientEngineBid that created it, and getConnection
 * exposes the underlying Connection.
 */
public interface ProtocolConnection extends IDLEntity {

  /**
   * Return how many times this connection can be released
   * before it will be closed.
   *
   *
   * @return The reference count.
   */
  public int refCount();

  /**
   * Release a <CODE>ProtocolConnection</CODE> for use by other invocations.
   *
   */
  public void release();

  /**
   * Duplicate a <CODE>ProtocolConnection</CODE>. This will create a duplicate
   * reference to be returned to the cache at a later date.
   *
   * @return The same connection object with the reference
   * count incremented.
   */
  public ProtocolConnection duplicate();

  /**
   * The bid that was responsible for creating this connection.
   *
   * @return The bid associated with this connection.
   */
  public ClientEngineBid getBid();

  /**
   * The Connection Object associated with this ProtocolConnection
   *
   * @return The Connection object associated with this ProtocolConnection
   */
  public Connection getConnection();

  /**
   * This operation allows an ORB to tell another ORB that it is no
   * longer interested in the reply to an outstanding request.
   *
   * This is just a cancel request, and cannot promise that the operation
   * will actually be canelled when this operation is invoked.
   *
   * @param request_id The id of the operation that the connection
   * is telling the other end to cancel.
   */
  public void cancel_request(int request_id, long timeout);

  /**
   * This operation allows an ORB to block waiting for a message to be
   * received on this object.
   *
   */
  public Message receive_message(long receiveTimeout);

  /**
   * This operation allows an ORB to block waiting for a reply to be
   * received on this object.
   *
   */
  public Message receive_reply(int requestId, long receiveTimeout);

  /**
   *  This operation allows an ORB to poll this connection object to
   *  see if a reply has been received yet.
   */
  public boolean poll_reply(int requestId);

  /**
   *  This operation send a request or reply on this connection and
   *  waits for a response.
   */
  public Message invoke(RequestMessage req, long sendTimeout, long receiveTimeout);

  /**
   *  This operation send a request or reply (no response expected).
   */
  public void send_message(Message req, boolean waitReply, long sendTimeout);

  /**
   * Get next request id for this connnection.
   */
  public int nextId();

  /**
   * Retrieve an object associated with the specified key.
   * @param key -- key to identify the value for retrieval.
   * @return The value as an Object.
   */
  public Object getState(String key);

  /**
   * Store an object. The key for the object must be unique.
   * @param key -- key to identify the value for retrieval.
   * @param value -- The value to be stored as an object.
   */
  public void setState(String key, Object value);

  /**
   * Close the connection
   */
  public boolean close();
  
  /** Time last used */
  public long lastUsed();
  
  /* Test is still valid */
  public boolean inUse();
} // ProtocolConnection
