/*
 * Collects ClientEngineBid objects through addBid, then getConnector tries them in turn until one
 * supplies a ProtocolConnector within the timeout.
 */
package com.mivotro.vbroker.ProtocolEngine;

import org.omg.CORBA.portable.IDLEntity;

public interface ClientEngineBidPortfolio extends IDLEntity {

  /**
   * Return a connection from this portfolio, trying the bids
   * in turn.
   *
   * @return The connector for this portfolio.
   */
  public ProtocolConnector getConnector(long timeout);

  /**
   * Add a bid to the portfolio.
   *
   * @param bid The bid to add.
   */
  public void addBid(ClientEngineBid bid);
} // ClientEngineBidPortfolio
