/*
 * Raised for a publication the publish/subscribe adapter does not know.
 */
package com.mivotro.vbroker.PortableServerExt;

public final class InvalidPublishDesc extends org.omg.CORBA.UserException {

    public InvalidPublishDesc() {
        super();
    }

    public InvalidPublishDesc(String reason) {
        super(reason);
    }
}
