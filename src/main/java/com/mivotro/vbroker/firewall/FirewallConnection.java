/*
 * Wraps a GIOP connection reached through a gatekeeper proxy and forwards the protocol calls to
 * it, while also keeping the bid that created it, the gatekeeper target and a table of callback
 * objects. The wrapped connection is duplicated when stored, and duplicate() duplicates it again
 * but returns this wrapper. close() clears the callback table and removes the wrapper from the
 * connection manager before closing the inner connection. invoke and send_message call close()
 * when a CORBA SystemException escapes, then rethrow it.
 */
package com.mivotro.vbroker.firewall;

import com.mivotro.vbroker.GIOP.GIOPProtocolConnection;
import com.mivotro.vbroker.ProtocolEngine.ClientConnectionManager;
import com.mivotro.vbroker.ProtocolEngine.ClientEngineBid;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnection;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnector;
import com.mivotro.vbroker.orb.DelegateImpl;
import com.mivotro.vbroker.orb.ORB;

import java.util.Hashtable;

import org.omg.Firewall.GIOPProxy;

public class FirewallConnection implements GIOPProtocolConnection {

  GIOPProxy _gatekeeper;
  ORB _orb;
  ClientEngineBid _bid;
  GIOPProtocolConnection _connection;
  ClientConnectionManager _manager;
  private java.util.Hashtable _cbkObjects = new java.util.Hashtable();

  FirewallConnection( ORB orb, GIOPProtocolConnection con, ClientConnectionManager manager, ClientEngineBid bid,
		  GIOPProxy gatekeeper){
    _orb = orb;
    _manager = manager;
    _bid = bid;
    _gatekeeper = gatekeeper;
    connection(con);
  }

  public GIOPProxy target(){
    return _gatekeeper;
  }

  /**
   * getDelegate and connector look up the gatekeeper's delegate and its real connector on each
   * call; nothing is cached.
   */
  DelegateImpl getDelegate(){
    return _orb.getDelegate(_gatekeeper);
  }

  ProtocolConnector connector(){
    return getDelegate().realConnector(_gatekeeper);
  }

  /**
   * Stores a duplicated reference rather than the argument itself, so this wrapper holds its own
   * reference on the inner connection.
   */
  void connection(ProtocolConnection connection){
    _connection = (GIOPProtocolConnection)connection.duplicate();
  }

  public Hashtable cbkObjectsTable() {
      return _cbkObjects;
  }

  public void cancel_request(int request_id, long timeout) {
    _connection.cancel_request(request_id, timeout);
  }

  public boolean close() {

    _cbkObjects.clear();

    // A null manager skips deregistration; the result of the inner close is returned.
    if (_manager != null)
         _manager.destroy(this);
      
    return _connection.close();
  }

  /**
   * Callers get the wrapper back, so later calls still go through its close and error handling.
   */
  public ProtocolConnection duplicate() {
    _connection.duplicate();
    return this;
  }

  public ClientEngineBid getBid() {
      return _bid;
  }

  public void setState(String key, java.lang.Object value){
    _connection.setState(key, value);
  }

  public java.lang.Object getState(String key) {
     return _connection.getState(key);
  }

  public com.mivotro.vbroker.ProtocolEngine.Connection getConnection() {
      return _connection.getConnection();
  }

  public boolean inUse() {
      return _connection.inUse();
  }

  public com.mivotro.vbroker.ProtocolEngine.Message invoke( 
		  com.mivotro.vbroker.ProtocolEngine.RequestMessage msg, 
                  long deadline, 
                  long firstRequestSentDeadline ) {

	  // A SystemException closes and deregisters the whole wrapper before it is rethrown; other
	  // runtime exceptions pass through without closing.
	  try {
		  return _connection.invoke(msg, deadline, firstRequestSentDeadline);
	  } catch (org.omg.CORBA.SystemException  ex) {
		  this.close();
		  throw ex;
	  }
  }

  public long lastUsed() {
    return _connection.lastUsed();
  }

  public int nextId() {
    return _connection.nextId();
  }

  public boolean poll_reply( int request_id) {
    return _connection.poll_reply(request_id);
  }

  public com.mivotro.vbroker.ProtocolEngine.Message receive_message ( long deadline) {
    return _connection.receive_message(deadline);
  }

  public com.mivotro.vbroker.ProtocolEngine.Message receive_reply(int request_id, long deadline)  {
    return _connection.receive_reply(request_id, deadline);
  }

  public int refCount() {
      return _connection.refCount();
  }

  public void release() {
    _connection.release();
  }

  public void send_message( 
		  com.mivotro.vbroker.ProtocolEngine.Message msg, 
                  boolean needsReply, 
                  long deadline ) {
    try {
      _connection.send_message( msg, needsReply, deadline);
    } catch (org.omg.CORBA.SystemException ex) {
      this.close();
      throw ex;
    }
  }

  public void addReplyHandler(com.mivotro.vbroker.GIOP.RequestMessage msg, com.mivotro.vbroker.ProtocolEngine.MessageProtocolConnector.ReplyHandler handler ) {
    _connection.addReplyHandler(msg, handler);
  }

  public boolean isConnectionOriginator() {
    return _connection.isConnectionOriginator();
  }

  public boolean BiDirEnabled() {
    return _connection.BiDirEnabled();
  }

  public String toString(){
    StringBuffer s = new StringBuffer("FirewallConnection[");
    s.append("_connection=").append(_connection);
    s.append("]");
    return s.toString();
  }

}
