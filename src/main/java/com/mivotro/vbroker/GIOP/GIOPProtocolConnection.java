/*
 * A ProtocolConnection that speaks GIOP: replies nobody waits for can go to a handler, and it
 * tells which side opened it and whether it carries bidirectional GIOP.
 */
package com.mivotro.vbroker.GIOP;

import com.mivotro.vbroker.ProtocolEngine.MessageProtocolConnector;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnection;

public interface GIOPProtocolConnection extends ProtocolConnection {
    void addReplyHandler(RequestMessage request, MessageProtocolConnector.ReplyHandler handler);
    boolean isConnectionOriginator();
    boolean BiDirEnabled();
}
