/*
 * The ServerQoPPolicy the security service's policy factory makes from an Any holding a
 * ServerQoPConfig.
 */
package com.borland.security.csiv2;

import org.omg.CORBA.Any;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.Policy;

public class ServerQoPPolicyImpl extends LocalObject implements ServerQoPPolicy
{
	private ServerQoPConfig _config;

	public ServerQoPPolicyImpl(Any value)
	{
		_config = ServerQoPConfigHelper.extract(value);
	}

	public ServerQoPConfig config()
	{
		return _config;
	}

	public int policy_type()
	{
		return 1447646098;
	}

	public Policy copy()
	{
		return this;
	}

	public void destroy()
	{
	}
}
