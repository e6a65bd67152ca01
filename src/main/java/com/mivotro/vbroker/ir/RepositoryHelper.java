/*
 * Narrows references to ir::Repository.
 */
package com.mivotro.vbroker.ir;

import org.omg.CORBA.portable.ObjectImpl;

public final class RepositoryHelper {

    public static String id() {
        return "IDL:mivotro.com/ir/Repository:1.0";
    }

    public static Repository narrow(org.omg.CORBA.Object obj) {
        if (obj == null)
            return null;
        if (obj instanceof Repository)
            return (Repository) obj;
        if (!obj._is_a(id()))
            throw new org.omg.CORBA.BAD_PARAM();
        _RepositoryStub stub = new _RepositoryStub();
        stub._set_delegate(((ObjectImpl) obj)._get_delegate());
        return stub;
    }
}
