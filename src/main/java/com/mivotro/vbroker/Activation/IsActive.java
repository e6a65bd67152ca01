/*
 * Exception Activation::IsActive: the implementation is active and cannot be changed.
 */
package com.mivotro.vbroker.Activation;

public final class IsActive extends org.omg.CORBA.UserException {
    public IsActive() {
        super("IDL:mivotro.com/Activation/IsActive:1.0");
    }
}
