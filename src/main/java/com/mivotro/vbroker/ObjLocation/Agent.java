/*
 * IDL interface ObjLocation::Agent: the location agent's queries of the objects and agents it knows.
 */
package com.mivotro.vbroker.ObjLocation;

public interface Agent extends AgentOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity {
}
