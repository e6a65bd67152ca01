/*
 * Exception Activation::FailedToExecute: the implementation's server could not be started.
 */
package com.mivotro.vbroker.Activation;

public final class FailedToExecute extends org.omg.CORBA.UserException {
    public FailedToExecute() {
        super("IDL:mivotro.com/Activation/FailedToExecute:1.0");
    }
}
