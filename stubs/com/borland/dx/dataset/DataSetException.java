/*
 * Stand-in for com.borland.dx.dataset.DataSetException: a failure of the embedded-store
 * stand-in, carrying the JDBC error behind it.
 */
package com.borland.dx.dataset;

public class DataSetException extends Exception {
    public DataSetException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
