/*
 * Makes server connection managers; the EngineManager keeps them by name.
 */
package com.mivotro.vbroker.ProtocolEngine;

public interface ServerConnectionManagerFactory extends org.omg.CORBA.portable.IDLEntity {
}
