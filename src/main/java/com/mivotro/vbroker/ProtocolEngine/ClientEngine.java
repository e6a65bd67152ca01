/*
 * Describes one transport's client side. It owns a ClientConnectionManager and carries a bid
 * value, and for each target and IOR it adds its ClientEngineBid objects to a
 * ClientEngineBidPortfolio, which later tries them lowest value first. Shutting it down also shuts
 * down its connection manager.
 */
package com.mivotro.vbroker.ProtocolEngine;

import com.mivotro.vbroker.IOP.IORValue;

import org.omg.CORBA.portable.IDLEntity;

public interface ClientEngine extends IDLEntity {

  /**
   *
   * @return The ClientConnectionManager for this ClientEngine.
   */
  public ClientConnectionManager ccm();

  /**
   * Shutdown the engine and the ClientConnectionManager.
   */
  public void shutdown();

  /**
   * Get the corresponding transport name for this ClientEngine.
   *
   * @return The transport name.
   */
  public String transport();

  /**
   * Set the bid value that this client engine will use.
   *
   * @param bid The bid value this ClientEngine.
   */
  public void setBidValue(int bid);

  /**
   * Submit the bids of this ClientEngine for the specified target
   * to the given portfolio.
   *
   * @param target The <CODE>org.omg.CORBA.Object</CODE> to get the bid for.
   * @param portfolio The portfolio the bids are added to.
   */
  public void getBid(org.omg.CORBA.Object target, IORValue ior, NameValuePair[] tags, ClientEngineBidPortfolio portfolio);
} // ClientEngine
