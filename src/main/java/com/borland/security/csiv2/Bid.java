/*
 * Describes one candidate client connection to a CSIv2 target, with the host and port taken from
 * an IOR profile, from a caller-given proxy address or from an SSL component. Full bids carry the
 * IOR, security mechanism and authentication info, and open either a plain IIOP connection or an
 * SSL connection through getConnector or connect. Pseudo bids are built from a profile alone and
 * refuse to connect; in equals they take part only in matching, and there they take the
 * authentication info of the bid they match. getConnector and connect both pass this bid's
 * authentication info to Bidder for the target once the connector or connection exists.
 */
package com.borland.security.csiv2;

import com.borland.security.support.gatekeeper.PeerInfo;
import com.mivotro.vbroker.GIOP.Version;
import com.mivotro.vbroker.IIOP.Connection;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IIOP.ProfileImpl;
import com.mivotro.vbroker.IIOP.ProtocolConnection;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.Logging.SimpleLogger;
import com.mivotro.vbroker.ProtocolEngine.ClientConnectionManager;
import com.mivotro.vbroker.ProtocolEngine.ManagedClientEngineBid;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnector;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;

import org.omg.CORBA.INTERNAL;

public class Bid implements ManagedClientEngineBid, SSLTransport {
  private com.mivotro.vbroker.Logging.SimpleLogger _logger;
  private int _logLevel = 4;
  private ORB _orb;
  private IORValue _ior;
  private ProfileBodyValue _profile;
  /**
   * Indexes into _ior.profiles and into that profile's components; createPeerInfo expects the
   * component at _componentIndex to be a CSISecMechListValue.
   */
  private int _profileIndex;
  private int _componentIndex;
  private CompoundSecMechValue _mech;
  private TargetMechInfo _authInfo = null;
  private org.omg.CORBA.Object _target;
  private short _requiredQoP;
  private int _bid;
  private String _host; //Target server host
  private int _port;    //Target server port
  private int _hashCode = 0;
  /**
   * Set only by connect; equals uses it to tell the bid being looked up from the candidate.
   */
  private ProtocolConnection _connection;
  private ClientConnectionManager _manager;
  private boolean _isPseudoBid;

  private Bid(ORB orb, SimpleLogger logger, int logLevel) {
    _orb = orb;
    _logger = logger;    
    _logLevel = logLevel;
  }
  
  public String host() {
      return _host;
  }
  
  public int port() {
      return _port;
  }
  
  Bid(ORB orb, ProfileBodyValue profile, 
          SimpleLogger logger, int logLevel) // pseudo Bid
  {
    this(orb, logger, logLevel);
    _profile = profile;
    // For every component with tag 20, host and port are taken from the profile and that
    // component, so with several such components the last one wins; with none, _host stays null
    // and _port 0.
    for (int i=0; i<profile.components.length; i++) { 
      // SSL component tag
      if (profile.components[i].tag() == 20) {
          _host = profile.host;
          _port = ((SSLComponentValue)profile.components[i]).port();
      }
    }
    _isPseudoBid = true;
  }

  Bid(ORB orb, IORValue ior, int profileIndex, int componentIndex,
      CompoundSecMechValue mech, TargetMechInfo authInfo,
      org.omg.CORBA.Object target, short qop, int bid,
      String proxy_host, int proxy_port, ClientConnectionManager manager, 
      SimpleLogger logger, int logLevel) {
    this(orb, logger, logLevel);
    _ior = ior;
    _profileIndex = profileIndex;
    _profile = (ProfileBodyValue)_ior.profiles[profileIndex];
    _componentIndex = componentIndex;
    _mech = mech;
    _target = target;
    _authInfo = authInfo;
    _requiredQoP = qop;
    _bid = bid;
    
    // With a mechanism, tag 34 means the profile address is used directly and any other transport
    // goes to the given proxy address. Without one, the port comes from the component at
    // componentIndex, which must then be an SSLComponentValue.
    if (mech != null) {
        // transport mechanism tag 34 connects directly to the profile address
        if (mech.transport_mech().tag() == 34) {
            _host = _profile.host;
            _port = _profile.port;
        }
        else {
            _host = proxy_host;
            _port = proxy_port;
        }
    }
    else {
        _host = _profile.host;
        _port = ((SSLComponentValue)_profile.components[componentIndex]).port();
    }
    _manager = manager;
  }

  public String toString() {
    return "CSIV2 Bid: " + _bid + " [" + _host + ":" + _port + "]";
  }

  public int bid() {
    return _bid;
  }

  public short qop() {
    return _requiredQoP;
  }

  public short targetTransportSupportsQop() {
    // Returns -1 when there is no mechanism or its transport component is not a Mechanism;
    // otherwise it returns the target's supported QoP value.
    if (_mech != null) {
        ComponentValue trans_mech = _mech.transport_mech();
        if (trans_mech instanceof Mechanism)
            return ((Mechanism)trans_mech).target_supports();
    }
    return -1;
  }
  
  public short targetTransportRequiresQop() {
    if (_mech != null) {
        ComponentValue trans_mech = _mech.transport_mech();
        if (trans_mech instanceof Mechanism)
            return ((Mechanism)trans_mech).target_requires();
    }
    return -1;
  }

  public String transport() {
    return "ssl";
  }

  public ProtocolConnector getConnector(long connectMs) {
    ProtocolConnector ret = 
      new com.mivotro.vbroker.IIOP.ProtocolConnector
          (_orb, _manager, this, _ior, _profile, _profileIndex, connectMs);
    Bidder.setAuthenticationInfo(_target, _authInfo);
    return ret;
  }

  public com.mivotro.vbroker.ProtocolEngine.ProtocolConnection connect(String host, long connectMs) {
    if (_isPseudoBid) {
        throw new INTERNAL("Connect request for pseudo Bid");
    }

    PropertyManager pm = _orb.getPropertyManager();
    // Tag 34 gives a plain IIOP connection to the profile address, with TCP no-delay off unless
    // the property sets it.
    if (_mech != null && _mech.transport_mech().tag() == 34) {
        boolean noDelay = pm
                .getBoolean("vbroker.ce.iiop.connection.tcpNoDelay", false);
        _connection = new ProtocolConnection(_orb, new Connection(
                _orb, _profile, noDelay, connectMs), _manager, this);
    }
    else {
        String lh = pm.getString("vbroker.ce.iiop.host", "");
        if (lh == null || lh.equals(""))
            lh = pm.getString("vbroker.orb.localhost", "");
        SSLConnection sslConnection;
        if (lh != null && !lh.equals("") && !lh.equals("null") && 
      	 	         !lh.equals("localhost") && !lh.equals("127.0.0.1")) {
            sslConnection = new SSLConnection(_orb, lh, 0, false, connectMs,
                    _target, this, _logLevel);  
        }
        else {
            sslConnection = new SSLConnection(_orb, false, connectMs,
                    _target, this, _logLevel);
        }
        try {
            ProfileImpl targetProfile = new ProfileImpl(_orb, _host, _port, null);
            targetProfile.version = new Version((byte)1, (byte)2);
            boolean noDelay = pm
                    .getBoolean("vbroker.ce.iiop.connection.tcpNoDelay", false);
            _connection = new ProtocolConnection(_orb, sslConnection, _manager, this);
        }
        catch (RuntimeException up) {
            up.printStackTrace();
            throw up;
        }          
    }
    Bidder.setAuthenticationInfo(_target, _authInfo);
    return _connection;
  }

  public boolean hasAuthenticator() {
    return _authInfo != null;
  }

  /**
   * Uses only host and port, which equals requires to match unless both references are the same
   * object, so equal bids hash alike; host "a" (hash 97) and port 443 give 540.
   */
  public int hashCode() {
    return _port + _host.hashCode(); 
  }

  /**
   * Two bids that both have connections are unequal if the connections differ.
   */
  public boolean equals(Object other) {
    if (this == other)
      return true;

    if (other instanceof Bid == false)
      return false;

    if (_connection != null && ((Bid)other)._connection != null)
      if (_connection != ((Bid)other)._connection)
          return false;

    Bid kbid = null;
    Bid obid = null;

    // An unconnected full bid on this side is the one being looked up and matches only a pseudo or
    // connected bid, so two unconnected full bids never match; in every other case the other bid
    // is the one being looked up.
    if (!_isPseudoBid && _connection == null) {
      if (((Bid)other)._isPseudoBid || ((Bid)other)._connection != null) {
        kbid = this;
        obid = (Bid)other;
      }
      else
        return false;
    }
    else {
      kbid = (Bid)other;
      obid = this;
    }

    if (!kbid._host.equals(obid._host) || kbid._port != obid._port)
      return false;

    // Matching changes state: a pseudo candidate takes the looked-up bid's authentication info. A
    // full candidate without authentication info matches only a bid without any, and one with
    // authentication info must not compare below it.
    if (obid._isPseudoBid) //copy conditional the authentication info
      obid._authInfo = kbid._authInfo;
    else
      if (obid._authInfo != null) {
        if (obid._authInfo.compareTo(kbid._authInfo) < 0)
          return false;
      }
      else if (kbid._authInfo != null)
        return false;

    return true; // they match !!
  }

  public org.omg.CORBA.Object target() {
    return _target;
  }

  public PeerInfo createPeerInfo() {
    // The mechanism index starts at -1 and stays -1 if _mech is not found by identity in the
    // component's list or the list is null; this reads _ior, which only the full constructor sets.
    PeerInfo ret = new PeerInfo(null,
                                _profileIndex, 
                                _componentIndex,
                                -1,
                                _requiredQoP,
                                _host, _port);

    CSISecMechListValue csmlv =
    (CSISecMechListValue)((ProfileBodyValue)
      _ior.profiles[_profileIndex]).components[_componentIndex];

    CompoundSecMechValue[] mechs = csmlv.getMechs();

    int i = 0;
    while (mechs != null && i<mechs.length) {
      if (mechs[i] == _mech) {
        ret.mechanism_index = i;
        break;
      }
      i++;
    }
    return ret;
  }
}
