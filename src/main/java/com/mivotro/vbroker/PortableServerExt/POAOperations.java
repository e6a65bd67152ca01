/*
 * The operations of the ORB's POA: those of the OMG POA.
 */
package com.mivotro.vbroker.PortableServerExt;

public interface POAOperations extends org.omg.PortableServer.POAOperations {
}
