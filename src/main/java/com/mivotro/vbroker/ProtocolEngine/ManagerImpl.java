/*
 * The ORB's protocol engine: the registry of client engines, connection manager, listener and
 * dispatcher factories, and the server engines. A client's request gets its connector from a
 * portfolio of the bids every client engine makes for the target's IOR. The server engines are
 * made when first asked for (when the root POA is created, after the services have registered
 * their listeners): vbroker.se.default names them (default iiop_tp), vbroker.se.<se>.scms their
 * connection managers (default: one named like the engine), and
 * vbroker.se.<se>.scm.<scm>.listener.type the listener (default IIOP), whose properties follow
 * under vbroker.se.<se>.scm.<scm>.listener.
 */
package com.mivotro.vbroker.ProtocolEngine;

import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.IOP.ProfileValue;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.StringFunctions;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import org.omg.CORBA.INITIALIZE;

public class ManagerImpl implements EngineManager {
    private ORB _orb;
    private Hashtable _ccms = new Hashtable();
    private Hashtable _scms = new Hashtable();
    private Hashtable _listeners = new Hashtable();
    private Hashtable _dispatchers = new Hashtable();
    private Hashtable _factories = new Hashtable();
    private Vector _clientEngines = new Vector();
    private Vector _clientEngineNames = new Vector();
    private ServerEngine[] _serverEngines;

    public ManagerImpl(ORB orb) {
        _orb = orb;
        addCCM("Pool", new ClientConnectionManagerFactory() {
            public ClientConnectionManager create(String propertyPrefix) {
                return new ClientConnectionManagerImpl(_orb, propertyPrefix);
            }
        });
    }

    public synchronized ClientEngine[] clientEngines() {
        ClientEngine[] result = new ClientEngine[_clientEngines.size()];
        _clientEngines.copyInto(result);
        return result;
    }

    public void shutdown() {
        ClientEngine[] engines = clientEngines();
        for (int i = 0; i < engines.length; i++)
            engines[i].shutdown();
        ServerEngine[] servers = _serverEngines;
        for (int i = 0; servers != null && i < servers.length; i++)
            servers[i].shutdown();
    }

    public int threadsAllocated() {
        int total = 0;
        ServerEngine[] servers = _serverEngines;
        for (int i = 0; servers != null && i < servers.length; i++)
            total += servers[i].threadsAllocated();
        return total;
    }

    public int connectionTotal() {
        int total = 0;
        ClientEngine[] engines = clientEngines();
        for (int i = 0; i < engines.length; i++)
            total += engines[i].ccm().cachedConnectionCount();
        ServerEngine[] servers = _serverEngines;
        for (int i = 0; servers != null && i < servers.length; i++)
            total += servers[i].connectionTotal();
        return total;
    }

    public int connectionCount() {
        int total = 0;
        ClientEngine[] engines = clientEngines();
        for (int i = 0; i < engines.length; i++)
            total += engines[i].ccm().inUseConnectionCount();
        ServerEngine[] servers = _serverEngines;
        for (int i = 0; servers != null && i < servers.length; i++)
            total += servers[i].connectionCount();
        return total;
    }

    public boolean isServerEngineIOR(IORValue ior) {
        for (int i = 0; i < ior.profiles.length; i++)
            if (getMatchingServerEngine(ior.profiles[i]) != null)
                return true;
        return false;
    }

    /**
     * Starts the server engines the properties name, once.
     */
    public synchronized ServerEngine[] serverEngines() {
        if (_serverEngines == null) {
            PropertyManager pm = _orb.getPropertyManager();
            String[] names = StringFunctions.toStringArray(pm.getString("vbroker.se.default", "iiop_tp"), ", ");
            ServerEngine[] engines = new ServerEngine[names.length];
            for (int i = 0; i < names.length; i++)
                engines[i] = new ServerEngineImpl(_orb, this, names[i]);
            _serverEngines = engines;
            try {
                ((com.mivotro.vbroker.orb.ListenerActivatorImpl) _orb.resolve_initial_references("VBListenerActivator")).activate();
            } catch (org.omg.CORBA.ORBPackage.InvalidName e) {
            }
        }
        return _serverEngines;
    }

    public ServerEngine getMatchingServerEngine(ProfileValue profile) {
        ServerEngine[] engines = _serverEngines;
        for (int i = 0; engines != null && i < engines.length; i++) {
            ProfileValue own = engines[i].profile();
            if (own != null && own.tag() == profile.tag() && profile.matchesTemplate(own))
                return engines[i];
        }
        return null;
    }

    public ServerEngine getServerEngine(String name) {
        ServerEngine[] engines = serverEngines();
        for (int i = 0; i < engines.length; i++)
            if (engines[i].getName().equals(name))
                return engines[i];
        return null;
    }

    public ClientConnectionManagerFactory getCCM(String name) {
        return name == null ? null : (ClientConnectionManagerFactory) _ccms.get(name);
    }

    public ServerConnectionManagerFactory getSCM(String name) {
        return name == null ? null : (ServerConnectionManagerFactory) _scms.get(name);
    }

    public ListenerFactory getListener(String name) {
        return name == null ? null : (ListenerFactory) _listeners.get(name);
    }

    public DispatcherFactory getDispatcher(String name) {
        return name == null ? null : (DispatcherFactory) _dispatchers.get(name);
    }

    /**
     * Collects the bids of every client engine for the target and lets the portfolio pick the
     * connector; vbroker.orb.enableLocateCheck makes it check each with a locate request first.
     */
    public ProtocolConnector getConnector(org.omg.CORBA.Object target, IORValue ior, long bindTimeout) {
        PortfolioImpl portfolio = new PortfolioImpl(_orb, _orb.getPropertyManager().getBoolean("vbroker.orb.enableLocateCheck", false));
        ClientEngine[] engines = clientEngines();
        for (int i = 0; i < engines.length; i++)
            engines[i].getBid(target, ior, null, portfolio);
        return portfolio.getConnector(bindTimeout);
    }

    public ProtocolEngineFactory getFactory(String target, short configId) {
        return (ProtocolEngineFactory) _factories.get(target + ":" + configId);
    }

    public void addFactory(String target, short configId, ProtocolEngineFactory factory) {
        _factories.put(target + ":" + configId, factory);
    }

    public void addListener(String listenerFactoryName, ListenerFactory listenerFactory) {
        _listeners.put(listenerFactoryName, listenerFactory);
    }

    public void addSCM(String scmName, ServerConnectionManagerFactory scmFactory) {
        _scms.put(scmName, scmFactory);
    }

    public void addDispatcher(String dispatcherName, DispatcherFactory dispatcherFactory) {
        _dispatchers.put(dispatcherName, dispatcherFactory);
    }

    public void addCCM(String ccmName, ClientConnectionManagerFactory ccmFactory) {
        _ccms.put(ccmName, ccmFactory);
    }

    /**
     * A client engine added again under its name takes the place of the earlier one.
     */
    public synchronized void addCE(String clientName, ClientEngine clientEngine) {
        int index = _clientEngineNames.indexOf(clientName);
        if (index >= 0) {
            _clientEngines.setElementAt(clientEngine, index);
        } else {
            _clientEngineNames.addElement(clientName);
            _clientEngines.addElement(clientEngine);
        }
    }

    public synchronized ClientEngine getCE(String name) {
        int index = _clientEngineNames.indexOf(name);
        return index < 0 ? null : (ClientEngine) _clientEngines.elementAt(index);
    }

    // local end of client connections: vbroker.ce.iiop.host and vbroker.ce.iiop.clientPort

    public int getLocalPortSeed() {
        return _orb.getPropertyManager().getInt("vbroker.ce.iiop.clientPort", 0);
    }

    /**
     * The local port for the index-th try: 0 (any) without a seed, else seed, seed+1, ...
     */
    public int getLocalPort(int index, int seed) {
        return seed == 0 ? 0 : seed + index;
    }

    /**
     * The local address to bind client sockets to, or null to let the system choose.
     */
    public InetAddress getClientLocalHost(String host, int port) {
        if (host == null)
            host = _orb.getPropertyManager().getString("vbroker.ce.iiop.host");
        if (host == null && port == 0)
            return null;
        try {
            return host == null ? InetAddress.getByName("0.0.0.0") : InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            throw new INITIALIZE(e.toString());
        }
    }
}
