/*
 * Base of client connection managers that keep their connections in lists per bid: _connections
 * for lists in use, _cachedConnections for idle ones. <prefix>connectionMax caps the lists
 * (0: no cap) and <prefix>connectionMaxIdle (seconds) is how long an idle connection stays
 * before collect closes it (0: for ever); a pool handed to the ORB's garbage collector is
 * collected there. A subclass decides how connections are picked.
 */
package com.mivotro.vbroker.orb;

import com.mivotro.vbroker.ProtocolEngine.ClientConnectionManager;
import com.mivotro.vbroker.ProtocolEngine.ManagedClientEngineBid;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnection;
import com.mivotro.vbroker.util.UnGuardedHashtable;

public abstract class ConnectionPool implements ClientConnectionManager, Collectable {
    protected ORB _orb;
    protected UnGuardedHashtable _connections = new UnGuardedHashtable();
    protected UnGuardedHashtable _cachedConnections = new UnGuardedHashtable();
    protected int _connectionMax;
    protected long _connectionMaxIdle;

    public ConnectionPool(ORB orb, String propertyPrefix) {
        _orb = orb;
        _connectionMax = orb.getPropertyManager().getInt(propertyPrefix + "connectionMax", 0);
        _connectionMaxIdle = orb.getPropertyManager().getInt(propertyPrefix + "connectionMaxIdle", 0) * 1000L;
    }

    /**
     * A connection for bid: conn if given, else one of the pool's or a new one.
     */
    protected abstract ProtocolConnection connect(ManagedClientEngineBid bid, ProtocolConnection conn, long timeout);

    public ProtocolConnection connect(ManagedClientEngineBid bid, long timeout) {
        return connect(bid, null, timeout);
    }

    public ProtocolConnection use(ManagedClientEngineBid bid, ProtocolConnection conn) {
        return connect(bid, conn, 0);
    }

    public void duplicate(ProtocolConnection conn) {
        conn.duplicate();
    }

    public int idledTimeoutConnectionCount() {
        return 0;
    }

    public synchronized int idleConnectionCount() {
        return _cachedConnections.size();
    }

    public synchronized int inUseConnectionCount() {
        return _connections.size();
    }

    public synchronized int cachedConnectionCount() {
        return _cachedConnections.size();
    }

    public synchronized int activeConnectionCount() {
        return _connections.size();
    }
}
