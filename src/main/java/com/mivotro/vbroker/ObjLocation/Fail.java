/*
 * Exception ObjLocation::Fail: the agent could not answer the query.
 */
package com.mivotro.vbroker.ObjLocation;

public final class Fail extends org.omg.CORBA.UserException {
    public Fail() {
        super(FailHelper.id());
    }
}
