/*
 * A message a protocol connection sends or receives (GIOP requests and replies are ones).
 */
package com.mivotro.vbroker.ProtocolEngine;

public interface Message extends org.omg.CORBA.portable.IDLEntity {
    /** The stream the message is written into. */
    org.omg.CORBA.portable.OutputStream messageWriter();
}
