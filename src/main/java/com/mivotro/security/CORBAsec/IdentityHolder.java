/*
 * Wraps one Identity so CORBA streams and Any values can carry it; each Streamable call forwards
 * to IdentityHelper, so reading, writing and the reported type code always match that helper's
 * wire format.
 */
package com.mivotro.security.CORBAsec;

import org.omg.CORBA.TypeCode;

public final class IdentityHolder implements org.omg.CORBA.portable.Streamable {
    public com.mivotro.security.CORBAsec.Identity value;

    public IdentityHolder() {
    }

    public IdentityHolder(com.mivotro.security.CORBAsec.Identity initial) {
        value = initial;
    }

    public void _read(org.omg.CORBA.portable.InputStream i) {
        value = com.mivotro.security.CORBAsec.IdentityHelper.read(i);
    }

    public void _write(org.omg.CORBA.portable.OutputStream o) {
        com.mivotro.security.CORBAsec.IdentityHelper.write(o, value);
    }

    public TypeCode _type() {
        return com.mivotro.security.CORBAsec.IdentityHelper.type();
    }

}
