/*
 * An input stream that knows the request or reply it carries and the adapter it came in on.
 */
package com.mivotro.vbroker.orb;

public interface RequestInputStream {
    com.mivotro.vbroker.ProtocolEngine.RequestMessage message();
    com.mivotro.vbroker.ProtocolEngine.ReplyMessage reply();
    com.mivotro.vbroker.ProtocolEngine.ProtocolAdapter adapter();
}
