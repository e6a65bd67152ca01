/*
 * Marks a POA activation record kept by a ServerEngine.
 */
package com.mivotro.vbroker.ProtocolEngine;

public interface ARMarker extends org.omg.CORBA.portable.IDLEntity {
}
