/*
 * The client connection pool ("Pool"). Connections are shared: a bid for an endpoint the pool
 * has a live connection to gets that one, duplicated; a released connection stays cached for
 * later requests until it is destroyed or the pool shuts down.
 */
package com.mivotro.vbroker.ProtocolEngine;

import com.mivotro.vbroker.orb.ORB;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ClientConnectionManagerImpl implements ClientConnectionManager {
    private ORB _orb;
    private Hashtable _connections = new Hashtable();
    private Vector _idle = new Vector();

    public ClientConnectionManagerImpl(ORB orb, String propertyPrefix) {
        _orb = orb;
    }

    public int idledTimeoutConnectionCount() {
        return 0;
    }

    public synchronized int idleConnectionCount() {
        return _idle.size();
    }

    public synchronized int inUseConnectionCount() {
        return _connections.size() - _idle.size();
    }

    public synchronized int cachedConnectionCount() {
        return _connections.size();
    }

    public synchronized int activeConnectionCount() {
        return _connections.size();
    }

    public synchronized ProtocolConnection use(ManagedClientEngineBid bid, ProtocolConnection conn) {
        _connections.put(bid, conn);
        return conn;
    }

    public ProtocolConnection connect(ManagedClientEngineBid bid, long timeout) {
        synchronized (this) {
            ProtocolConnection conn = (ProtocolConnection) _connections.get(bid);
            if (conn != null && conn.getConnection().isConnected()) {
                _idle.removeElement(conn);
                return conn.duplicate();
            }
            if (conn != null)
                remove(conn);
        }
        ProtocolConnection conn = bid.connect(bid.transport(), timeout);
        if (_orb.debug)
            _orb.println("New connection " + conn + " for " + bid);
        return use(bid, conn);
    }

    public synchronized void release(ProtocolConnection conn) {
        if (_connections.contains(conn) && !_idle.contains(conn))
            _idle.addElement(conn);
    }

    public synchronized void duplicate(ProtocolConnection conn) {
        conn.duplicate();
        _idle.removeElement(conn);
    }

    public synchronized void destroy(ProtocolConnection conn) {
        remove(conn);
    }

    private void remove(ProtocolConnection conn) {
        _idle.removeElement(conn);
        for (Enumeration e = _connections.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            if (_connections.get(key) == conn)
                _connections.remove(key);
        }
    }

    public void shutdown() {
        Vector all;
        synchronized (this) {
            all = new Vector(_connections.values());
            _connections.clear();
            _idle.removeAllElements();
        }
        for (Enumeration e = all.elements(); e.hasMoreElements();)
            ((ProtocolConnection) e.nextElement()).getConnection().close();
    }
}
