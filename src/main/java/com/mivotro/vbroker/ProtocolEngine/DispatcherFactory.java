/*
 * Makes request dispatchers; the EngineManager keeps them by name.
 */
package com.mivotro.vbroker.ProtocolEngine;

public interface DispatcherFactory extends org.omg.CORBA.portable.IDLEntity {
}
