/*
 * Holder of a StringSequence (String[]).
 */
package org.omg.CORBA;

public final class StringSequenceHolder implements org.omg.CORBA.portable.Streamable {
    public String[] value;

    public StringSequenceHolder() {
    }

    public StringSequenceHolder(String[] value) {
        this.value = value;
    }

    public void _read(org.omg.CORBA.portable.InputStream _input) {
        value = StringSequenceHelper.read(_input);
    }

    public void _write(org.omg.CORBA.portable.OutputStream _output) {
        StringSequenceHelper.write(_output, value);
    }

    public org.omg.CORBA.TypeCode _type() {
        return StringSequenceHelper.type();
    }
}
