/*
 * Raised when the publish/subscribe channel cannot do what was asked.
 */
package com.mivotro.vbroker.PortableServerExt;

public final class ChannelException extends org.omg.CORBA.UserException {

    public ChannelException() {
        super();
    }

    public ChannelException(String reason) {
        super(reason);
    }
}
