/*
 * IDL interface gatekeeper::passthru::PassThruChannelFactory.
 */
package com.mivotro.vbroker.gatekeeper.passthru;

public interface PassThruChannelFactory extends PassThruChannelFactoryOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
}
