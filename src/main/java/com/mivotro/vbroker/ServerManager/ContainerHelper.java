/*
 * Reads, writes and narrows references to ServerManager::Container.
 */
package com.mivotro.vbroker.ServerManager;

import org.omg.CORBA.portable.ObjectImpl;

public final class ContainerHelper {

    public static String id() {
        return "IDL:mivotro.com/ServerManager/Container:1.0";
    }

    public static Container read(org.omg.CORBA.portable.InputStream _input) {
        return narrow(_input.read_Object(_ContainerStub.class), true);
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, Container _value) {
        _output.write_Object(_value);
    }

    public static Container narrow(org.omg.CORBA.Object obj) {
        return narrow(obj, false);
    }

    private static Container narrow(org.omg.CORBA.Object obj, boolean unchecked) {
        if (obj == null)
            return null;
        if (obj instanceof Container)
            return (Container) obj;
        if (!unchecked && !obj._is_a(id()))
            throw new org.omg.CORBA.BAD_PARAM();
        _ContainerStub stub = new _ContainerStub();
        stub._set_delegate(((ObjectImpl) obj)._get_delegate());
        return stub;
    }
}
