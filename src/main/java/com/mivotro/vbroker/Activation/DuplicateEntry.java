/*
 * Exception Activation::DuplicateEntry: an implementation is registered under these names already.
 */
package com.mivotro.vbroker.Activation;

public final class DuplicateEntry extends org.omg.CORBA.UserException {
    public DuplicateEntry() {
        super("IDL:mivotro.com/Activation/DuplicateEntry:1.0");
    }
}
