/*
 * The ClientQoPPolicy the security service's policy factory makes from an Any holding a
 * ClientQoPConfig.
 */
package com.borland.security.csiv2;

import org.omg.CORBA.Any;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.Policy;

public class ClientQoPPolicyImpl extends LocalObject implements ClientQoPPolicy
{
	private ClientQoPConfig _config;

	public ClientQoPPolicyImpl(Any value)
	{
		_config = ClientQoPConfigHelper.extract(value);
	}

	public ClientQoPConfig config()
	{
		return _config;
	}

	public int policy_type()
	{
		return 1447646097;
	}

	public Policy copy()
	{
		return this;
	}

	public void destroy()
	{
	}
}
