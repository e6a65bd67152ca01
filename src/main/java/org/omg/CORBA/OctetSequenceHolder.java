/*
 * Holder of a OctetSequence (byte[]).
 */
package org.omg.CORBA;

public final class OctetSequenceHolder implements org.omg.CORBA.portable.Streamable {
    public byte[] value;

    public OctetSequenceHolder() {
    }

    public OctetSequenceHolder(byte[] value) {
        this.value = value;
    }

    public void _read(org.omg.CORBA.portable.InputStream _input) {
        value = OctetSequenceHelper.read(_input);
    }

    public void _write(org.omg.CORBA.portable.OutputStream _output) {
        OctetSequenceHelper.write(_output, value);
    }

    public org.omg.CORBA.TypeCode _type() {
        return OctetSequenceHelper.type();
    }
}
