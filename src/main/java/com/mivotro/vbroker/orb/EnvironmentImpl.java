/*
 * The exception a DII request ended with.
 */
package com.mivotro.vbroker.orb;

class EnvironmentImpl extends org.omg.CORBA.Environment {
    private Exception _exception;

    public void exception(Exception exception) {
        _exception = exception;
    }

    public Exception exception() {
        return _exception;
    }

    public void clear() {
        _exception = null;
    }
}
