/*
 * A connection bid for reaching a target through one TCP firewall mechanism. It keeps the ORB, the
 * connection manager, the client engine, the mechanism's host and port, and the IOR with the index
 * of the profile to use. connect opens an IIOP connection to the mechanism's host and port and
 * wraps it in a FirewallProtocolConnection along with the manager and this bid. getConnector
 * builds a GIOP connector for the indexed profile.
 */
package com.mivotro.vbroker.firewall;

import com.mivotro.vbroker.IIOP.Connection;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IIOP.ProfileImpl;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.ProtocolEngine.ClientConnectionManager;
import com.mivotro.vbroker.ProtocolEngine.ClientEngine;
import com.mivotro.vbroker.ProtocolEngine.ManagedClientEngineBid;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnection;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnector;
import com.mivotro.vbroker.orb.ORB;

import org.omg.Firewall.TcpMechanismValue;

public class TcpBid implements ManagedClientEngineBid {

  ORB _orb;
  int _index;
  IORValue _ior;
  TcpMechanismValue _tcp;
  ClientConnectionManager _manager;
  org.omg.CORBA.Object _target;
  /**
   * The bid value returned by bid() and printed first by toString; it plays no part in equals or
   * hashCode.
   */
  public int _bid;
  ClientEngine _engine;
  
  TcpBid(ORB orb, ClientConnectionManager manager, ClientEngine engine, TcpMechanismValue tcp, int index, IORValue ior, org.omg.CORBA.Object target, int bid) {
    _orb = orb;
    _tcp = tcp;
    _index = index;
    _ior = ior;
    _manager = manager;
    _target = target;
    _engine = engine;
    _bid = bid;
  }

  // TcpBid

  public String toString() {
    // Prints the raw mechanism port, so a stored port of -25536 shows as -25536 even though
    // connect dials 40000.
    StringBuffer buffer = new StringBuffer();
    buffer.append(_bid);
    buffer.append(" [");
    buffer.append(_tcp.host);
    buffer.append(":");
    buffer.append(_tcp.port);
    buffer.append("]");
    return buffer.toString();
  }
  
  public int bid() {
    return _bid;
  }

  // ManagedClientEngineBid

  public org.omg.CORBA.Object  target() { 
    return _target; 
  }

  public String transport() {
    return _engine.transport();
  }

  public ProtocolConnection connect(String type, long timeout) {
    ProfileBodyValue profile = new ProfileImpl(_orb);
    profile.host = _tcp.host;
    // The mechanism port is a signed short, so adding 65536 to negative values maps it into
    // 0..65535; for example -25536 becomes 40000.
    profile.port = _tcp.port < 0 ? _tcp.port + 65536 : _tcp.port;
    Connection con = new Connection(_orb, profile, false, timeout);
    return new FirewallProtocolConnection(_orb, con, _manager, this);
  }

  public ProtocolConnector getConnector(long timeout) {
    // The profile at _index must be a GIOP profile body, or the cast throws ClassCastException,
    // and _index must lie within the IOR's profile array.
    com.mivotro.vbroker.GIOP.ProfileBodyValue profile = 
      (com.mivotro.vbroker.GIOP.ProfileBodyValue)_ior.profiles[_index];
    return new com.mivotro.vbroker.GIOP.ProtocolConnector(_orb, _manager, this, _ior, profile, _index, timeout);
  }

  /**
   * Uses the raw short port, matching equals, so bids for the same host and port share a hash
   * whatever their bid value or target.
   */
  public int hashCode() {
    return _tcp.host.hashCode() + _tcp.port;
  }

  /**
   * Two bids are equal when their host strings and ports match; the bid value, target, engine and
   * IOR are ignored.
   */
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (obj instanceof TcpBid) {
      TcpBid tcpBid = (TcpBid)obj;
      if (_tcp.host.equals(tcpBid._tcp.host) &&
          _tcp.port == tcpBid._tcp.port) {
        return true;
      }
    }

    return false;
  }

}
