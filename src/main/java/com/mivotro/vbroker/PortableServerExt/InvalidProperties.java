/*
 * Raised for properties the publish/subscribe adapter cannot take.
 */
package com.mivotro.vbroker.PortableServerExt;

public final class InvalidProperties extends org.omg.CORBA.UserException {

    public InvalidProperties() {
        super();
    }

    public InvalidProperties(String reason) {
        super(reason);
    }
}
