/*
 * Makes the listener of one type for a server connection manager.
 */
package com.mivotro.vbroker.ProtocolEngine;

public interface ListenerFactory extends org.omg.CORBA.portable.IDLEntity {
    Listener create(ServerConnectionManager scm, String propertyPrefix, String type);
}
