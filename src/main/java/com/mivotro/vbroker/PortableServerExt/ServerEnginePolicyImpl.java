/*
 * A ServerEnginePolicy over a list of server engine names.
 */
package com.mivotro.vbroker.PortableServerExt;

import org.omg.CORBA.LocalObject;
import org.omg.CORBA.Policy;

public class ServerEnginePolicyImpl extends LocalObject implements ServerEnginePolicy
{
	private String[] _engines;

	public ServerEnginePolicyImpl(String[] engines)
	{
		_engines = engines;
	}

	public String[] value()
	{
		return _engines;
	}

	public int policy_type()
	{
		return 1447645954;
	}

	public Policy copy()
	{
		return this;
	}

	public void destroy()
	{
	}
}
