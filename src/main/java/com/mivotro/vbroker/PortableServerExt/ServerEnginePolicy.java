/*
 * ServerEnginePolicy (policy type 1447645954): the names of the server engines that serve a POA.
 */
package com.mivotro.vbroker.PortableServerExt;

public interface ServerEnginePolicy extends org.omg.CORBA.Policy
{
	public String[] value();
}
