/*
 * Models one server-side transport endpoint. It owns the ServerConnectionManagers returned by
 * scms, sums their thread and connection counts, and carries the ProfileValue, host name and proxy
 * host name that describe the endpoint. It also keeps a default POA, POAs by name, and activations
 * stored as ARMarker objects and looked up by byte[] id. EngineManager finds a ServerEngine by
 * name, by a matching ProfileValue or by testing an IOR, and its shutdown reaches every
 * ServerEngine.
 */
package com.mivotro.vbroker.ProtocolEngine;

import com.mivotro.vbroker.IOP.ProfileValue;

import org.omg.CORBA.portable.IDLEntity;
import org.omg.PortableServer.POA;

/**
 * The POA and activation tables are add, get and remove sets keyed by name and by id.
 * getActivation and removeActivation take the id as a byte array, and Java arrays compare by
 * identity unless the implementation compares their contents. profile and defaultPOA are each a
 * getter and setter sharing one name.
 */
public interface ServerEngine extends IDLEntity {

  /**
   * The <CODE>ServerConnectionManager</CODE>s associated with the <CODE>ServerEngine</CODE>.
   *
   */
  public ServerConnectionManager[] scms();

  /**
   * The default POA associated with this <CODE>ServerEngine</CODE>.
   *
   * @return The default POA.
   */
  public POA defaultPOA();

  /**
   * The default POA associated with this <CODE>ServerEngine</CODE>.
   *
   * @param poa The default POA.
   */
  public void defaultPOA(POA poa);

  /**
   * The named POA associated with this <CODE>ServerEngine</CODE>.
   *
   */
  public POA getPOA(String name);

  /**
   * Removes the named POA associated with this <CODE>ServerEngine</CODE>.
   *
   */
  public void removePOA(String name);

  /**
   * Adds a named POA associated with this <CODE>ServerEngine</CODE>.
   *
   * @param name The name of the POA.
   * @param poa  The POA associated with the name
   */
  public void addPOA(String name, POA poa);

  /**
   * Removes the POA activation associated with this <CODE>ServerEngine</CODE>.
   *
   */
  public void removeActivation(byte[] id);

  /**
   * The POA activation associated with this <CODE>ServerEngine</CODE>.
   *
   */
  public ARMarker getActivation(byte[] id);

  /**
   * Adds a POA activation associated with this <CODE>ServerEngine</CODE>.
   *
   * @param amarker The activation to add.
   */
  public void addActivation(ARMarker amarker);

  /**
   * The <CODE>ProfileValue</CODE> associated with the <CODE>ServerEngine</CODE>.
   *
   */
  public ProfileValue profile();

  /**
   * Sets the <CODE>ProfileValue</CODE> associated with the <CODE>ServerEngine</CODE>.
   * 
   *
   * @param pValue the profile to be assigned to the <CODE>ServerEngine</CODE>.
   */
  public void profile(ProfileValue pValue);

  /**
   * The proxy host name associated with the <CODE>ServerEngine</CODE>.
   *
   */
  public String getProxyHostName();

  /**
   * The host name associated with the <CODE>ServerEngine</CODE>.
   *
   */
  public String getHostName();

  /**
   * The total number of threads currently allocated by
   * all the ServerConnectionManager objects.
   *
   * @return The total threads in the pool.
   */
  public int threadsAllocated();

  /**
   * The total number of connections
   * currently allocated by the ServerConnectionManager objects.
   *
   * @return The total connection.
   */
  public int connectionTotal();

  /**
   * The number of connections currently
   * in use by the ServerConnectionManager objects.
   *
   * @return The total connection.
   */
  public int connectionCount();

  /**
   * The name of the <CODE>ServerEngine</CODE>.
   *
   * @return The name.
   */
  public String getName();

  /**
   * Shutdown the server engine.
   */
  public void shutdown();
} // ServerEngine
