/*
 * A ServerEnginePolicy over a list of server engine names.
 */
package com.mivotro.vbroker.PortableServerExt;

public class ServerEnginePolicyImpl extends com.mivotro.vbroker.poa.PolicyImpl implements ServerEnginePolicy
{
	private String[] _engines;

	public ServerEnginePolicyImpl(String[] engines)
	{
		super(new String[] { "IDL:mivotro.com/PortableServerExt/ServerEnginePolicy:1.0" }, 1447645954);
		_engines = engines;
	}

	public String[] value()
	{
		return _engines;
	}
}
