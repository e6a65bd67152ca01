/*
 * Abstract valuetype extension::ImplementationDef: the base of the implementation definitions an
 * Activator is given. It holds no state of its own.
 */
package com.mivotro.vbroker.extension;

public abstract class ImplementationDef implements org.omg.CORBA.portable.StreamableValue {

    public void _read(org.omg.CORBA.portable.InputStream input) {
    }

    public void _write(org.omg.CORBA.portable.OutputStream output) {
    }
}
