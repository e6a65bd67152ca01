/*
 * Makes protocol engines; the EngineManager keeps them by name.
 */
package com.mivotro.vbroker.ProtocolEngine;

public interface ProtocolEngineFactory extends org.omg.CORBA.portable.IDLEntity {
}
