/*
 * Exception Activation::Busy: the implementation's server takes no more requests.
 */
package com.mivotro.vbroker.Activation;

public final class Busy extends org.omg.CORBA.UserException {
    public Busy() {
        super("IDL:mivotro.com/Activation/Busy:1.0");
    }
}
