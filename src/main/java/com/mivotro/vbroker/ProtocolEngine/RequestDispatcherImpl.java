/*
 * The request dispatcher of a server connection manager: a reader thread for each connection
 * reads its messages, and each request is served on a thread of its own, so that slow requests
 * do not hold up the others on the connection.
 */
package com.mivotro.vbroker.ProtocolEngine;

import com.mivotro.vbroker.orb.ORB;
import org.omg.CORBA.SystemException;

public class RequestDispatcherImpl implements RequestDispatcher {
    private ORB _orb;
    private ServerConnectionManager _scm;
    private int _readers;
    private int _workers;
    private volatile boolean _shutdown;

    public RequestDispatcherImpl(ORB orb, ServerConnectionManager scm) {
        _orb = orb;
        _scm = scm;
    }

    public int idledTimeoutThreads() {
        return 0;
    }

    public synchronized int idleThreads() {
        return _readers;
    }

    public synchronized int inUseThreads() {
        return _workers;
    }

    public synchronized int threadsAllocated() {
        return _readers + _workers;
    }

    public void readCompleted(ProtocolAdapter connection) {
    }

    /**
     * Reads the connection's messages until it closes, serving each on a new thread.
     */
    public void dispatch(final ProtocolAdapter connection) {
        synchronized (this) {
            _readers++;
        }
        try {
            while (!_shutdown) {
                final Message message = connection.readMessage(null);
                if (message == null)
                    break;
                synchronized (this) {
                    _workers++;
                }
                Thread worker = new Thread("Request worker") {
                    public void run() {
                        try {
                            connection.dispatchMessage(message, null);
                        } finally {
                            synchronized (RequestDispatcherImpl.this) {
                                _workers--;
                            }
                        }
                    }
                };
                worker.setDaemon(true);
                worker.start();
            }
        } catch (SystemException e) {
            if (_orb.debug)
                _orb.println("Connection " + connection.getConnection() + " ended: " + e);
        } finally {
            synchronized (this) {
                _readers--;
            }
            _scm.removeConnection(connection);
            connection.close();
        }
    }

    public void removeConnection(ProtocolAdapter connection) {
    }

    public void addConnection(final ProtocolAdapter connection) {
        Thread reader = new Thread("Connection reader") {
            public void run() {
                dispatch(connection);
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    public void shutdown() {
        _shutdown = true;
    }
}
