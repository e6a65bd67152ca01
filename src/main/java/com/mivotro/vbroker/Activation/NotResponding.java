/*
 * Exception Activation::NotResponding: the implementation's server was started but does not answer.
 */
package com.mivotro.vbroker.Activation;

public final class NotResponding extends org.omg.CORBA.UserException {
    public NotResponding() {
        super("IDL:mivotro.com/Activation/NotResponding:1.0");
    }
}
