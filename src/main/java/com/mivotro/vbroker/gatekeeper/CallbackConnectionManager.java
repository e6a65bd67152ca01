/*
 * Contract for an object that holds a callback profile, hands out protocol connections within a
 * timeout, reports its proxy host, host and name, and can be shut down.
 */
package com.mivotro.vbroker.gatekeeper;

public interface CallbackConnectionManager extends org.omg.CORBA.portable.IDLEntity
{
	public com.mivotro.vbroker.IOP.ProfileValue profile();
	public void profile(com.mivotro.vbroker.IOP.ProfileValue newProfile);
	
	public com.mivotro.vbroker.ProtocolEngine.ProtocolConnection getConnection(int timeout);
	
	public String getProxyHostName();
	
	public String getHostName();
	
	public String getName();
	
	public void shutdown();
	
}
