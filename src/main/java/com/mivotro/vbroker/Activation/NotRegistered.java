/*
 * Exception Activation::NotRegistered: no implementation is registered under the names given.
 */
package com.mivotro.vbroker.Activation;

public final class NotRegistered extends org.omg.CORBA.UserException {
    public NotRegistered() {
        super("IDL:mivotro.com/Activation/NotRegistered:1.0");
    }
}
