/*
 * Makes the client connection manager configured under a property prefix.
 */
package com.mivotro.vbroker.ProtocolEngine;

public interface ClientConnectionManagerFactory extends org.omg.CORBA.portable.IDLEntity {
    ClientConnectionManager create(String propertyPrefix);
}
