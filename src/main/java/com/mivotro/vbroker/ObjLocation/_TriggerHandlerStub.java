/*
 * Client stub of ObjLocation::TriggerHandler.
 */
package com.mivotro.vbroker.ObjLocation;

public class _TriggerHandlerStub extends com.mivotro.vbroker.CORBA.portable.ObjectImpl implements TriggerHandler {
    private static String[] __ids = { TriggerHandlerHelper.id() };

    public String[] _ids() {
        return (String[])__ids.clone();
    }
}
