/*
 * Gives the invocation layer one handle for talking to a target, as returned by
 * ClientEngineBid.getConnector and chosen by PortfolioImpl. request builds a RequestMessage for an
 * operation; invoke then sends it and waits for the ReplyMessage, or send_message sends it and
 * receive_reply or poll_reply pick up the answer later by the same RequestMessage. The built-in
 * object operations such as is_a, non_existent and get_interface return a ReplyMessage directly,
 * while rebindMode and reconnect govern recovery of a broken connection.
 */
package com.mivotro.vbroker.ProtocolEngine;

import com.mivotro.vbroker.IOP.ServiceContext;

import org.omg.CORBA.portable.IDLEntity;

/**
 * PortfolioImpl casts connectors to the GIOP ProtocolConnector to build a locate request and sends
 * it through invoke with one value as both send and receive timeout, so invoke also serves as its
 * liveness probe.
 */
public interface ProtocolConnector extends IDLEntity {

  /**
   * The _get_domain_managers() operation returns the domain managers
   * of an object.
   */
  public ReplyMessage get_domain_managers(org.omg.CORBA.Object target);

  /**
   * Resolves the named reference through the target.
   */
  public ReplyMessage resolve_reference(org.omg.CORBA.Object target, String name);

  /**
   * The _get_interface() operation returns the interface of an object.
   */
  public ReplyMessage get_interface(org.omg.CORBA.Object target);

  /**
   * The _non_existent() operation is used to verify if an object
   * still exists.
   */
  public ReplyMessage non_existent(org.omg.CORBA.Object target);

  /**
   * The _is_a() operation is used to verify if an object supports
   * the given repository id.
   */
  public ReplyMessage is_a(org.omg.CORBA.Object target, String repositoryId);

  /**
   * Retrieve information if this connection is local.
   */
  public boolean isLocal();

  /**
   * This operation allows an ORB to tell another ORB that it is no
   * longer interested in the reply to an outstanding request.
   *
   * This is just a cancel request, and cannot promise that the operation
   * will actually be canelled when this operation is invoked.
   *
   * @param request The request that the connection
   * is telling the other end to cancel.
   */
  public void cancel_request(RequestMessage request, long timeout);

  /**
   * This operation allows an ORB to block waiting for a reply to be
   * received on this object.
   *
   */
  public ReplyMessage receive_reply(RequestMessage request, long receiveTimeout);

  /**
   *  This operation allows an ORB to poll this connection object to
   *  see if a reply has been received yet.
   */
  public boolean poll_reply(RequestMessage request);

  /**
   *  This operation send a request or reply (no response expected).
   */
  public void send_message(RequestMessage request, long sendTimeout);

  /**
   *  This operation send a request or reply on this connection and
   *  waits for a response.
   */
  public ReplyMessage invoke(RequestMessage request, long sendTimeout, long receiveTimeout);

  /**
   * Create a RequestMessage from this connection adapter.
   */
  public RequestMessage request(String operation, byte responseFlag,
                                ServiceContext serviceContextList[]);

  /**
   * Set the way the client side tries to recover and reestablish a broken connection
   */
  public void rebindMode(short rebindMode);

  /**
   * Reconnects the underlying connection.
   */
  public void reconnect(long timeout);
} // ProtocolConnector
