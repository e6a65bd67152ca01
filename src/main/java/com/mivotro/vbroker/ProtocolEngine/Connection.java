/*
 * Gives a read-only view of a transport link: whether input is waiting, whether the outgoing path
 * is still open, and which ProfileValue names the peer. It also extends MessageInterceptor, so a
 * Connection can be passed wherever that type is expected. ProtocolConnection and ProtocolAdapter
 * both hand one out through getConnection.
 */
package com.mivotro.vbroker.ProtocolEngine;

import com.mivotro.vbroker.IOP.ProfileValue;

import org.omg.CORBA.portable.IDLEntity;

public interface Connection extends MessageInterceptor,
                                    IDLEntity {
  /**
   * Test to see if the connection is empty.
   *
   * @return True means that the connection does have any data
   * available. False, means that there is no data available to
   * be read from lthe connection.
   */
  public boolean isDataAvailable();

  /**
   * Test to see if the connection is still open. This method will
   * only return false if it has determined that the path out
   * right now is no longer open. To test for an input connection
   * use the method isDataAvailable().
   *
   * @return True means that the connect to the target is still
   * open. false means that there is no current path open to the
   * target.
   */
  public boolean isConnected();

  /**
   * Fetches the Profile that represents the other end of the
   * the connection.
   *
   * @return The target profile associated with the connection.
   */
  public ProfileValue getPeerProfile();
} // Connection
