/*
 * Reads, writes and narrows references to ServerManager::Storage.
 */
package com.mivotro.vbroker.ServerManager;

import org.omg.CORBA.portable.ObjectImpl;

public final class StorageHelper {

    public static String id() {
        return "IDL:mivotro.com/ServerManager/Storage:1.0";
    }

    public static Storage read(org.omg.CORBA.portable.InputStream _input) {
        return narrow(_input.read_Object(_StorageStub.class), true);
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, Storage _value) {
        _output.write_Object(_value);
    }

    public static Storage narrow(org.omg.CORBA.Object obj) {
        return narrow(obj, false);
    }

    private static Storage narrow(org.omg.CORBA.Object obj, boolean unchecked) {
        if (obj == null)
            return null;
        if (obj instanceof Storage)
            return (Storage) obj;
        if (!unchecked && !obj._is_a(id()))
            throw new org.omg.CORBA.BAD_PARAM();
        _StorageStub stub = new _StorageStub();
        stub._set_delegate(((ObjectImpl) obj)._get_delegate());
        return stub;
    }
}
