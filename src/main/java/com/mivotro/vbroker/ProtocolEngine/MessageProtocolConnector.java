/*
 * Holds the callback type that receives replies nobody waits for on a connection.
 */
package com.mivotro.vbroker.ProtocolEngine;

public interface MessageProtocolConnector {
    /**
     * Gets the reply to a request registered through addReplyHandler.
     */
    public interface ReplyHandler {
        void reply(Message reply);
    }
}
