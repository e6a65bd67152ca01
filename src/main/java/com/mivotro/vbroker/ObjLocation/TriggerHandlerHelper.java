/*
 * Reads and writes references to ObjLocation::TriggerHandler.
 */
package com.mivotro.vbroker.ObjLocation;

public final class TriggerHandlerHelper {

    public static String id() {
        return "IDL:visigenic.com/ObjLocation/TriggerHandler:1.0";
    }

    public static TriggerHandler read(org.omg.CORBA.portable.InputStream _input) {
        org.omg.CORBA.Object obj = _input.read_Object(_TriggerHandlerStub.class);
        if (obj == null || obj instanceof TriggerHandler)
            return (TriggerHandler) obj;
        _TriggerHandlerStub stub = new _TriggerHandlerStub();
        stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
        return stub;
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, TriggerHandler _value) {
        _output.write_Object(_value);
    }
}
