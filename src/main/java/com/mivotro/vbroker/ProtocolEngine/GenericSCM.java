/*
 * A server connection manager: it makes the listener its properties name (<prefix>listener.type,
 * default IIOP, with the listener's own properties under <prefix>listener.), accepts connections
 * on a thread of its own and hands each to its dispatcher, which reads and serves its requests.
 * The ORB's event queue manager tells its connection listeners of each connection taken and dropped.
 */
package com.mivotro.vbroker.ProtocolEngine;

import com.mivotro.vbroker.interceptor.InterceptorManagerControlImpl;
import com.mivotro.vbroker.orb.ORB;
import java.util.Vector;
import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.SystemException;

public class GenericSCM implements com.mivotro.vbroker.orb.SocketSCM, Runnable {
    private ORB _orb;
    private ServerEngine _engine;
    private String _name;
    private Listener _listener;
    private RequestDispatcher _dispatcher;
    private Vector _connections = new Vector();
    private volatile boolean _shutdown;

    public GenericSCM(ORB orb, EngineManager manager, ServerEngine engine, String name, String prefix) {
        _orb = orb;
        _engine = engine;
        _name = name;
        String type = orb.getPropertyManager().getString(prefix + "listener.type", "IIOP");
        ListenerFactory factory = manager.getListener(type);
        if (factory == null)
            throw new INITIALIZE("No listener of type " + type + " for " + prefix);
        _dispatcher = new RequestDispatcherImpl(orb, this);
        _listener = factory.create(this, prefix + "listener.", type);
        Thread thread = new Thread(this, "Listener " + name);
        thread.setDaemon(true);
        thread.start();
    }

    public void run() {
        while (!_shutdown) {
            try {
                ProtocolAdapter adapter = _listener.accept(0);
                if (adapter != null)
                    addConnection(adapter);
            } catch (SystemException e) {
                if (!_shutdown && _orb.debug)
                    _orb.println("Listener " + _name + ": " + e);
            }
        }
    }

    /**
     * Whether the listeners' addresses go to clients for bidirectional GIOP: not with this ORB.
     */
    public boolean exportBiDir() {
        return false;
    }

    public boolean exit() {
        return _shutdown;
    }

    public RequestDispatcher currentDispatcher() {
        return _dispatcher;
    }

    public Listener currentListener() {
        return _listener;
    }

    public void addConnection(ProtocolAdapter conn) {
        _connections.addElement(conn);
        eventQueue().connection(conn.getConnection(), true);
        _dispatcher.addConnection(conn);
    }

    public void removeConnection(ProtocolAdapter conn) {
        _connections.removeElement(conn);
        _dispatcher.removeConnection(conn);
        eventQueue().connection(conn.getConnection(), false);
    }

    private InterceptorManagerControlImpl.EventQueueManager eventQueue() {
        return (InterceptorManagerControlImpl.EventQueueManager) _orb.interceptorManager().get_manager("EventQueue");
    }

    public void dispatchCompleted(ProtocolAdapter conn) {
        _dispatcher.readCompleted(conn);
    }

    public int idledTimeoutThreads() {
        return _dispatcher.idledTimeoutThreads();
    }

    public int idleThreads() {
        return _dispatcher.idleThreads();
    }

    public int inUseThreads() {
        return _dispatcher.inUseThreads();
    }

    public int idledTimeoutConnections() {
        return 0;
    }

    public int idleConnections() {
        int idle = 0;
        for (int i = 0; i < _connections.size(); i++)
            if (!((ProtocolAdapter) _connections.elementAt(i)).inUse())
                idle++;
        return idle;
    }

    public int inUseConnections() {
        return _connections.size() - idleConnections();
    }

    public int threadsAllocated() {
        return _dispatcher.threadsAllocated();
    }

    public int connectionTotal() {
        return _connections.size();
    }

    public int connectionCount() {
        return inUseConnections();
    }

    public ServerEngine getEngine() {
        return _engine;
    }

    public String getName() {
        return _name;
    }

    public void shutdown() {
        _shutdown = true;
        _listener.destroy();
        _dispatcher.shutdown();
        Vector all = (Vector) _connections.clone();
        for (int i = 0; i < all.size(); i++)
            ((ProtocolAdapter) all.elementAt(i)).close();
    }
}
