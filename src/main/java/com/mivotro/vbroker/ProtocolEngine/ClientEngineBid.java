/*
 * Represents one engine's offer to reach a target: its transport, the target object, a bid value
 * and a way to produce a ProtocolConnector. PortfolioImpl keeps these sorted by bid() ascending
 * and calls getConnector on each in turn until one yields a connector, so a smaller bid() means an
 * earlier attempt.
 */
package com.mivotro.vbroker.ProtocolEngine;

import org.omg.CORBA.portable.IDLEntity;

public interface ClientEngineBid extends IDLEntity {

  /**
   *
   * Return the transport type of the ClientEngine that has submitted this bid.
   *
   * @return The transport type of the ClientEngine that has submitted this bid.
   */
  public String transport();

  /**
   * Return the object that the the protocol connection will be used to
   * communicate with.
   *
   * @return The object that the the protocol connection will be used to
   * communicate with.
   */
  public org.omg.CORBA.Object target();

  /**
   * Get a connection for the identified bid.
   *
   * @param timeout The timeout for getting a <CODE>ProtocolConnector</CODE>.
   * @return A connection to be used for communicating to the target.
   */
  public ProtocolConnector getConnector(long timeout);

  /**
   * Return the bid value for this ClientEngine.  Lower values are
   * tried first when communicating with the value specified in the
   * <CODE>target()</CODE> method.
   *
   * @return The bid value.
   */
  public int bid();
} // ClientEngineBid
