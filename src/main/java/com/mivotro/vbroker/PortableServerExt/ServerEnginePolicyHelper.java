/*
 * Helper of the local ServerEnginePolicy: only narrow.
 */
package com.mivotro.vbroker.PortableServerExt;

import org.omg.CORBA.BAD_PARAM;

public final class ServerEnginePolicyHelper
{
	public static ServerEnginePolicy narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		if (obj instanceof ServerEnginePolicy)
			return (ServerEnginePolicy) obj;
		throw new BAD_PARAM();
	}
}
