/*
 * Holder of extension::CreationImplDef, for anys and out parameters.
 */
package com.mivotro.vbroker.extension;

public final class CreationImplDefHolder implements org.omg.CORBA.portable.Streamable {
    public CreationImplDef value;

    public CreationImplDefHolder() {
    }

    public CreationImplDefHolder(CreationImplDef value) {
        this.value = value;
    }

    public void _read(org.omg.CORBA.portable.InputStream input) {
        value = CreationImplDefHelper.read(input);
    }

    public void _write(org.omg.CORBA.portable.OutputStream output) {
        CreationImplDefHelper.write(output, value);
    }

    public org.omg.CORBA.TypeCode _type() {
        return CreationImplDefHelper.type();
    }
}
