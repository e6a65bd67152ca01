/*
 * Narrows references to ObjLocation::Agent.
 */
package com.mivotro.vbroker.ObjLocation;

import org.omg.CORBA.portable.ObjectImpl;

public final class AgentHelper {

    public static String id() {
        return "IDL:visigenic.com/ObjLocation/Agent:1.0";
    }

    public static Agent narrow(org.omg.CORBA.Object obj) {
        if (obj == null)
            return null;
        if (obj instanceof Agent)
            return (Agent) obj;
        if (!obj._is_a(id()))
            throw new org.omg.CORBA.BAD_PARAM();
        _AgentStub stub = new _AgentStub();
        stub._set_delegate(((ObjectImpl) obj)._get_delegate());
        return stub;
    }
}
