/*
 * Holder of a NameValuePairSeq (NameValuePair[]).
 */
package org.omg.CORBA;

public final class NameValuePairSeqHolder implements org.omg.CORBA.portable.Streamable {
    public NameValuePair[] value;

    public NameValuePairSeqHolder() {
    }

    public NameValuePairSeqHolder(NameValuePair[] value) {
        this.value = value;
    }

    public void _read(org.omg.CORBA.portable.InputStream _input) {
        value = NameValuePairSeqHelper.read(_input);
    }

    public void _write(org.omg.CORBA.portable.OutputStream _output) {
        NameValuePairSeqHelper.write(_output, value);
    }

    public TypeCode _type() {
        return NameValuePairSeqHelper.type();
    }
}
