/*
 * Holder of an IORValue (the IOR the POA life cycle interceptors may change).
 */
package com.mivotro.vbroker.IOP;

public final class IORValueHolder implements org.omg.CORBA.portable.Streamable {
    public IORValue value;

    public IORValueHolder() {
    }

    public IORValueHolder(IORValue value) {
        this.value = value;
    }

    public void _read(org.omg.CORBA.portable.InputStream _input) {
        value = IORValueHelper.read(_input);
    }

    public void _write(org.omg.CORBA.portable.OutputStream _output) {
        IORValueHelper.write(_output, value);
    }

    public org.omg.CORBA.TypeCode _type() {
        return IORValueHelper.type();
    }
}
