/*
 * Holder of IOP::ServiceContextList.
 */
package com.mivotro.vbroker.IOP;

public final class ServiceContextListHolder implements org.omg.CORBA.portable.Streamable {
    public ServiceContext[] value;

    public ServiceContextListHolder() {
    }

    public ServiceContextListHolder(ServiceContext[] value) {
        this.value = value;
    }

    public void _read(org.omg.CORBA.portable.InputStream _input) {
        value = ServiceContextListHelper.read(_input);
    }

    public void _write(org.omg.CORBA.portable.OutputStream _output) {
        ServiceContextListHelper.write(_output, value);
    }

    public org.omg.CORBA.TypeCode _type() {
        return ServiceContextListHelper.type();
    }
}
