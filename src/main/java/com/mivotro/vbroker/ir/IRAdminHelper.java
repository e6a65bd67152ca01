/*
 * Reads references to ir::IRAdmin.
 */
package com.mivotro.vbroker.ir;

public final class IRAdminHelper {

    public static String id() {
        return "";
    }

    public static IRAdmin read(org.omg.CORBA.portable.InputStream _input) {
        org.omg.CORBA.Object obj = _input.read_Object(_IRAdminStub.class);
        if (obj == null || obj instanceof IRAdmin)
            return (IRAdmin) obj;
        _IRAdminStub stub = new _IRAdminStub();
        stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
        return stub;
    }
}
