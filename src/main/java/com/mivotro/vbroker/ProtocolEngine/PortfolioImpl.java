/*
 * Turns a list of bids, kept sorted by bid value, into one working ProtocolConnector. getConnector
 * either trims the list after the in-process bids and walks it from the front, or, when the
 * thread's BalanceProfiles attribute is set, starts at a time-based index and wraps so each bid is
 * tried once. With _checkConns set, a connector must also answer a locate request in checkConn
 * before it is returned.
 */
package com.mivotro.vbroker.ProtocolEngine;

import com.mivotro.vbroker.orb.ClientThreadInfo;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.util.UnGuardedVector;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.INV_OBJREF;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TIMEOUT;

class PortfolioImpl
  implements ClientEngineBidPortfolio {
  private UnGuardedVector _bids = new UnGuardedVector();
  private ORB _orb;
  private boolean _checkConns;

  private static final long DEFAULT_TIMEOUT = 300000000L;

  public PortfolioImpl(ORB orb, boolean checkConns) {
    _orb = orb;
    _checkConns = checkConns;
  }

  /**
   * Keeps _bids ascending by bid(). Equal values stay in arrival order because only a strictly
   * larger bid is passed over; for example, with 1 and 3 held, adding 2 lands at index 1.
   */
  public void addBid(ClientEngineBid bid) {
    if (_bids.isEmpty())
      _bids.addElement(bid);
    else {
      int bidVal = bid.bid();
      for (int i = 0; i < _bids.size(); i++) {
        if (bidVal < ((ClientEngineBid)_bids.elementAt(i)).bid()) {
          _bids.insertElementAt(bid, i);
          return;
        }
      }
      _bids.addElement(bid);
    }
  }

  // Drop the bids that follow the in-process ones, so that intra-orb
  // invocations get priority.
  private final void adjustBids() {
    boolean pastInProc = false;
    for (int i = 0; i < _bids.size(); i++) {
      int bidVal =  ((ClientEngineBid)_bids.elementAt(i)).bid();
      if (-2147482647 <= bidVal && bidVal <= -2147481648) {
        pastInProc = true;
      } else if (pastInProc && bidVal > -2147481648 || bidVal == -2147481647) {
        _bids.setSize(i);
        return;
      }
    }
  }

  public final ProtocolConnector getConnector(long timeout) {
    SystemException ex = null;
    int origTot = _bids.size();

    if (_bids.isEmpty())
      throw new INV_OBJREF();

    boolean shuffle = ClientThreadInfo.instance(_orb).getAttribute("BalanceProfiles") == Boolean.TRUE;
    int idx    = 0;
    int recovIdx = 0;

    // Example: three bids and a clock remainder of 2 give the order 2, 0, 1, and recovIdx stops
    // the loop after three tries.
    if (shuffle)
      idx = (int)(System.currentTimeMillis() % origTot);
    else
      adjustBids();

    while ((!shuffle && (idx < _bids.size())) || (shuffle && (recovIdx < origTot))) {
      if (shuffle && (idx >= origTot))
        idx = 0;

      ClientEngineBid bid = (ClientEngineBid)_bids.elementAt(idx);
      if (_orb.debug)
        _orb.println("trying to connect to : "+bid);
      // Get ProtocolConnector. Catch exception in order to
      // try multiple bids, if any.
      ProtocolConnector connector = null;
      try {
        connector = bid.getConnector(timeout);
      }
      catch (COMM_FAILURE _ex) {
        if (_orb.debug)
          _ex.printStackTrace();
        ex = new OBJECT_NOT_EXIST(_ex.getMessage(), 0x56420001, CompletionStatus.COMPLETED_NO);
        _orb.get_shuffle_index();
      }
      catch (SystemException se) {
        ex = se;
        _orb.get_shuffle_index();
      }

      // check protocol connection
      if (connector != null) {
        if (!_checkConns)
          return connector;
        if ((ex = checkConn(connector, timeout)) == null)
          return connector;
      }
      idx++;
      recovIdx++;
    }
    // INTERNAL means no failure was recorded. For example, every connector came back null, or
    // adjustBids emptied the list because the first bid was -2147481647.
    if (ex != null)
      throw ex;
      
    throw new INTERNAL();
  }

  private SystemException checkConn(ProtocolConnector connector, long timeout) {

    // Use the default timeout when none is given.
    if (timeout == 0)
      timeout = DEFAULT_TIMEOUT;
    if (_orb.debug)
      _orb.println("Checking connection via sendLocate with timeout "+ Long.toString(timeout/10000) );
    try {
      // Send and receive share one timeout. A returned exception makes getConnector go on to the
      // next bid. Other COMM_FAILUREs escape getConnector at once, and any other exception, a
      // failed cast included, counts as a pass.
      connector.invoke(((com.mivotro.vbroker.GIOP.ProtocolConnector) connector).createLocateRequest(), timeout, timeout);
    }
    catch (TIMEOUT _ex) {
      if (_orb.debug)
        _ex.printStackTrace();
      return _ex;
    }
    catch (MARSHAL _ex) {
      if (_orb.debug)
        _ex.printStackTrace();
      return _ex;
    }
    // An invalid magic number fails the check; other comm failures are rethrown.
    catch (COMM_FAILURE _ex) {
      if (_ex.getMessage() != null && _ex.getMessage().startsWith("Message contained invalid magic number")) {
        if (_orb.debug)
          _ex.printStackTrace();
         return _ex;
      }
      throw _ex;
    }
    catch (Exception ex) {
      if (_orb.debug)
        ex.printStackTrace();
    }
	return null;
  }

}
