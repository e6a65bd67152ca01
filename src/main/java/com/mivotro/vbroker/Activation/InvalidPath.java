/*
 * Exception Activation::InvalidPath: the implementation's path names no program.
 */
package com.mivotro.vbroker.Activation;

public final class InvalidPath extends org.omg.CORBA.UserException {
    public InvalidPath() {
        super("IDL:mivotro.com/Activation/InvalidPath:1.0");
    }
}
