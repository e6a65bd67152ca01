/*
 * Contract for accepting protocol connections within a timeout and for destroying the listener.
 */
package com.mivotro.vbroker.gatekeeper;

public interface CallbackListener extends org.omg.CORBA.portable.IDLEntity
{
	public void destroy();
	
	public com.mivotro.vbroker.ProtocolEngine.ProtocolConnection accept(int timeout);
	
}
