/*
 * Acts as the registry and central entry point of the protocol engine. Named factories for client
 * and server connection managers, listeners and dispatchers, plus client engines and protocol
 * engine factories, are registered through the add methods and fetched through the get methods,
 * which return null when nothing is registered under that name. On the client side getConnector
 * turns a target and its IOR into a ProtocolConnector within a bind timeout; on the server side
 * the lookups find a ServerEngine by profile, by protocol name or by IOR. shutdown fans out to
 * every engine, listener and connection manager, and the count methods sum across them.
 */
package com.mivotro.vbroker.ProtocolEngine;

import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.IOP.ProfileValue;

import org.omg.CORBA.portable.IDLEntity;

/**
 * Registration has to come before lookup: getCCM, getSCM, getListener and getDispatcher return
 * null for names never added, so callers check the result before use. getMatchingServerEngine and
 * getServerEngine likewise return null when no ServerEngine fits, while isServerEngineIOR answers
 * the same kind of question as a boolean for a whole IOR. Protocol engine factories are keyed by
 * both the target string and the short configId, so one target can have a factory per config.
 * connectionTotal counts all allocated connections, whereas connectionCount counts only those in
 * use.
 */
public interface EngineManager extends IDLEntity {

  /**
   *
   * @return An array of the current ClientEngine objects
   * registered with the ProtocolEngine.
   */
  public ClientEngine[] clientEngines();

  /**
   * Invokes shutdown() method on all the ServerEngines,
   * ClientEngines, Listeners, ConnectionManagers and disconnect
   * from the transport.
   */
  public void shutdown();

  /**
   * The total number of lwp threads that the ProtocolEngine is using.
   *
   * @return The number of lwp threads allocated.
   */
  public int threadsAllocated();

  /**
   * Return the total  connections allocated from all ClientConnectionManagers
   * and ServerConnectionManagers.
   *
   * @return The number of connections allocated.
   */
  public int connectionTotal();

  /**
   * Return the number of current  connections that are in use within the ClientConnectionManagers
   * and ServerConnectionManagers within this ProtocolEngine.
   *
   * @return The number of connections in use.
   */
  public int connectionCount();

  /**
   * Test whether the IOR is served by one of the ServerEngines.
   *
   * @return True if a ServerEngine matched.
   */
  public boolean isServerEngineIOR(IORValue ior_);

  /**
   * Returns all the ServerEngines that are managed by this ProtocolEngine.
   *
   * @return The array of ServerEngines that this ProtocolEngine is managing.
   */
  public ServerEngine[] serverEngines();

  /**
   * Return the ServerEngine that contains a ListenerFactory
   * that with the same ProfileType as the ArgProfileValue
   *
   * @return The ServerEngine that matched, or null if none match.
   */
  public ServerEngine getMatchingServerEngine(ProfileValue pfValue_);

  /**
   * Return the ServerEngine that contains a ListenerFactory
   * that  handles the protocol (e.g. IIOP) that
   * is specified by the name.
   *
   * @return The ServerEngine that matched, or null if none match.
   */
  public ServerEngine getServerEngine(String name_);

  /**
   * Returns a ClientConnectionManagerFactory whose name==ArgFactoryName.
   *
   * @return The ClientConnectionManagerFactory for the specified factory name
   * or null if no reference to the factory.
   */
  public ClientConnectionManagerFactory getCCM(String name);

  /**
   *
   * Returns a ServerConnectionManagerFactory whose name==ArgFactoryName.
   *
   * @return The ServerConnectionManagerFactory for the specified factory
   * name or null if no reference to the factory.
   */
  public ServerConnectionManagerFactory getSCM(String name);

  /**
   *
   * Returns  a ListenerFactory whose name==ArgFactoryName.
   *
   * @return The ListenerFactory for the specified name or null if
   * no reference to the factory.
   */
  public ListenerFactory getListener(String name);

  /**
   * Returns  a DispatcherFactory whose name==ArgFactoryName.
   *
   * @return The DispatcherFactory for the specified name
   * or null if no reference to the factory.
   */
  public DispatcherFactory getDispatcher(String name);

  /**
   * Returns  a ProtocolConnector for the specified target.
   * 
   *
   * @return The ProtocolConnector for the specified target.
   */
  public ProtocolConnector getConnector(org.omg.CORBA.Object target, IORValue ior, long bindTimeout);

  /**
   * Returns a protocol engine factory for the target.
   * 
   *
   * @return the ProtocolEngineFactory.
   */
  public ProtocolEngineFactory getFactory(String target, short configId);

  /**
   * Add a protocol engine factory for a given target.
   *
   * @param target The target tag.
   * @param configId The config for this protocol engine.
   * @param factory The factory for bootstrapping protocol engine.
   */
  public void addFactory(String target, short configId, ProtocolEngineFactory factory);

  /**
   * Register a ListenerFactory with this ProtocolEngine.
   *
   * @param listenerFactoryName The name of the Listener Registered with the
   * ProtocolEngine.
   * @param listenerFactory The new ListenerFactory that was created.
   */
  public void addListener(String listenerFactoryName, ListenerFactory listenerFactory);

  /**
   * Allows a ProtocolEngine to register a ServerConnectionManagerFactory
   * that it is using.  It registers the factory here and a name used to
   * obtain a reference to the factory.
   *
   * @param scmName The name of the ServerConnectionManagerFactory Registered with the
   * ProtocolEngine.
   * @param scmFactory The scm factory.
   */
  public void addSCM(String scmName, ServerConnectionManagerFactory scmFactory);

  /**
   * Allows a ProtocolEngine to register a DispatcherFactory
   * that it is using.  It registers the factory here and a name used to
   * obtain a reference to the factory.
   *
   * @param dispatcherName The name of the DispatcherFactory Registered with the
   * ProtocolEngine.
   * @param dispatcherFactory The dispatcher factory.
   */
  public void addDispatcher(String dispatcherName, DispatcherFactory dispatcherFactory);

  /**
   * Allows a ProtocolEngine to register a ClientConnectionManagerFactory
   * that it is using.  It registers the factory here and a name used to
   * obtain a reference to the factory.
   *
   * @param ccmName The name of the ClientConnectionManagerFactory Registered with the
   * ProtocolEngine.
   * @param ccmFactory The ccm factory.
   */
  public void addCCM(String ccmName, ClientConnectionManagerFactory ccmFactory);

  /**
   * Allows a ProtocolEngine to register a ClientEngine
   * that it is using.  It registers the ClientEngine here.
   *
   * @param clientName The name of the ClientEngine Registered with the
   * ProtocolEngine.
   * @param clientEngine The ClientEngine.
   */
  public void addCE(String clientName, ClientEngine clientEngine);
} // EngineManager
