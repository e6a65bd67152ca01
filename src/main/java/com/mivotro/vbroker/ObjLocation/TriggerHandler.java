/*
 * IDL interface ObjLocation::TriggerHandler: the client object a trigger reports to. No operation
 * of it is called in this build.
 */
package com.mivotro.vbroker.ObjLocation;

public interface TriggerHandler extends org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity {
}
