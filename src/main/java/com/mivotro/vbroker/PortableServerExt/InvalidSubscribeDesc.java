/*
 * Raised for a subscription the publish/subscribe adapter does not know.
 */
package com.mivotro.vbroker.PortableServerExt;

public final class InvalidSubscribeDesc extends org.omg.CORBA.UserException {

    public InvalidSubscribeDesc() {
        super();
    }

    public InvalidSubscribeDesc(String reason) {
        super(reason);
    }
}
