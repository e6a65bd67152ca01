/*
 * Raised for a subject id or scheme the publish/subscribe adapter does not know.
 */
package com.mivotro.vbroker.PortableServerExt;

public final class InvalidSubjectScheme extends org.omg.CORBA.UserException {

    public InvalidSubjectScheme() {
        super();
    }

    public InvalidSubjectScheme(String reason) {
        super(reason);
    }
}
