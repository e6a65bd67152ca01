/*
 * Turns the IIOP profiles of an object reference into connection bids and opens connections for
 * them. The constructor reads connection settings from the ORB's properties, builds a client
 * connection manager and registers itself for the "iiop" transport. getBid adds one Bid to the
 * caller's portfolio for each IIOP profile with a nonzero port. Each Bid is an inner object that
 * uses its Bidder's ORB, manager, no-delay flag and TCP timeout when it builds a Connection or
 * connector. All bids share one static bid value.
 */
package com.mivotro.vbroker.IIOP;

import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.ProtocolEngine.ClientConnectionManager;
import com.mivotro.vbroker.ProtocolEngine.ClientEngine;
import com.mivotro.vbroker.ProtocolEngine.ClientEngineBidPortfolio;
import com.mivotro.vbroker.ProtocolEngine.EngineManager;
import com.mivotro.vbroker.ProtocolEngine.ManagedClientEngineBid;
import com.mivotro.vbroker.ProtocolEngine.MultiConnBid;
import com.mivotro.vbroker.ProtocolEngine.NameValuePair;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;

import org.omg.IOP.TAG_INTERNET_IOP;

class Bidder implements ClientEngine
{
  /**
   * Static, so every Bidder and every Bid, including bids already created, report whatever
   * setBidValue last stored; it starts at 0.
   */
  private static int            _bid = 0;
  private static final String   _transport = "iiop";

  private ORB                   _orb;
  private ClientConnectionManager _manager;
  private boolean               _noDelay;
  private int                   _tcpTimeout;

  /**
   * The "type" property under the ccm prefix picks the manager factory, and the same prefix is
   * passed on to the factory; tcpNoDelay defaults to true and tcpTimeout to 0. Registration
   * happens last, after every field is set.
   */
  public Bidder (ORB orb, EngineManager engineManager)
  {
    _orb = orb;

    PropertyManager pm = orb.getPropertyManager ();
    String prefix = "vbroker.ce.iiop.ccm.";
    _manager = engineManager.getCCM (pm.getString (prefix +
							     "type")).create(prefix);
    _noDelay = pm.getBoolean ("vbroker.ce.iiop.connection.tcpNoDelay",
                              true);
    _tcpTimeout = pm.getInt ("vbroker.orb.tcpTimeout", 0);

    // register this engine for "iiop"
    _orb.listenpointTable (). clientEngine (transport (), this, _manager);
  }

  public void setBidValue (int bidValue)
  {
    _bid = bidValue;
  }
  
  public String transport ()
  {
    return _transport;
  }

  public ClientConnectionManager ccm ()
  {
    return _manager;
  }

  /**
   * The profile index i is kept in each Bid so a connector can refer back to the profile's
   * position in the IOR; e.g. IIOP profiles at positions 0 and 2 give bids with indexes 0 and 2.
   */
  public void getBid (org.omg.CORBA.Object peer, IORValue ior, NameValuePair[] futureQoS, ClientEngineBidPortfolio bids)
  {
    // for each profile marked as iiop (tag 0)
    for (int i = 0; i < ior.profiles.length; i++)
    {
      if (ior.profiles[i].tag() == TAG_INTERNET_IOP.value)
      {
	// Profiles whose port is 0 get no bid.
	if (((ProfileBodyValue) ior.profiles[i]).port != 0)
	{
	  bids.addBid(new Bid((ProfileBodyValue) ior.profiles[i], i, ior, peer));
	}
      }
    }
  }

  public void shutdown()
  {
    _manager.shutdown();
  }

  /**
   * A bid made here has no profile index, IOR or target, so target() returns null and getConnector
   * passes a null IOR and index 0.
   */
  public Bid create(ProfileBodyValue profile)
  {
    return new Bid(profile);
  }

  /**
   * This bid represents a potential network connection.
   */
  public class Bid implements ManagedClientEngineBid, MultiConnBid
  {
    private ProfileBodyValue _profile;
    private int              _profileIndex;
    private IORValue         _iorv;
    private org.omg.CORBA.Object _target;
    /**
     * Lets bids for the same host and port stay distinct in equals and hashCode when more than one
     * connection to an endpoint is wanted.
     */
    private int              _multiConnIndex = 0;

    Bid(ProfileBodyValue profile)
    {
      _profile = profile;
    }

    Bid(ProfileBodyValue profile, int profileIndex, IORValue iorv, org.omg.CORBA.Object target)
    {
      this(profile);
      _profileIndex = profileIndex;
      _iorv         = iorv;
      _target       = target;
    }

    public int bid()
    {
      return _bid;
    }

    public String toString()
    {
      StringBuffer sb = new StringBuffer();
      sb.append(getClass().getName());
      sb.append("{_profile=");
      sb.append(_profile);
      sb.append("...}");
      return sb.toString();
    }

    /**
     * The transport argument is ignored; the Connection constructor opens the socket at once,
     * using the outer Bidder's no-delay and TCP timeout settings.
     */
    public com.mivotro.vbroker.ProtocolEngine.ProtocolConnection connect(final String transport, long timeout)
    {
      return new ProtocolConnection(_orb, new Connection(_orb, _profile, _noDelay, timeout, _tcpTimeout), _manager, this);
    }

    public com.mivotro.vbroker.ProtocolEngine.ProtocolConnector getConnector(long timeout)
    {
      return new ProtocolConnector(_orb, _manager, this, _iorv, _profile, _profileIndex, timeout);
    }

    /**
     * Uses the same three fields as equals, so equal bids hash alike; the IOR, target and profile
     * index play no part, and bids from different IORs naming the same endpoint compare equal.
     */
    public int hashCode()
    {
      return _profile.port + _profile.host.hashCode() + _multiConnIndex;
    }

    public boolean equals(Object o)
    {
      if (this == o)
        return true;
      if (o instanceof Bid)
      {
        Bid b = (Bid)o;
        if (_profile.port == b._profile.port && _profile.host.equals(b._profile.host) &&
	    _multiConnIndex == b.getMultiConnIndex())
          return true;
      }

      return false;
    }

    public org.omg.CORBA.Object target ()
    {
      return _target;
    }

    public String transport ()
    {
      return _transport;
    }

    public int getMultiConnIndex()
    {
      return _multiConnIndex;
    }

    public void setMultiConnIndex(int i)
    {
      _multiConnIndex = i;
    }

  }
}
