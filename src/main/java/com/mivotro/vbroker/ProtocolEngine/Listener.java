/*
 * Server-side source of new connections for one transport: accept returns each as a
 * ProtocolAdapter within a timeout, and destroy ends the listener.
 */
package com.mivotro.vbroker.ProtocolEngine;

import org.omg.CORBA.portable.IDLEntity;

public interface Listener extends IDLEntity {

  /**
   * @return The transport type of this listener.
   */
  public String transport();

  /**
   * Destroy this listener.
   */
  public void destroy();

  /**
   * Return a newly accepted connection.
   *
   * @return A <CODE>ProtocolAdapter</CODE> instance.
   */
  public ProtocolAdapter accept(long timeout);
} // Listener
