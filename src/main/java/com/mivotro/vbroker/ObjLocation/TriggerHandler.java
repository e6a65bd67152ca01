/*
 * IDL interface ObjLocation::TriggerHandler: the client object a trigger reports to.
 */
package com.mivotro.vbroker.ObjLocation;

public interface TriggerHandler extends org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity {
}
