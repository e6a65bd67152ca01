/*
 * The ServerQoPConfig the value factories make.
 */
package com.borland.security.csiv2;

public class ServerQoPConfigImpl extends ServerQoPConfig
{
	public ServerQoPConfigImpl()
	{
	}

	public ServerQoPConfigImpl(boolean disable, short transport, short requiredIdentityType,
			boolean trustInClient, boolean supportIdentityAssertion, String[] realms,
			AccessPolicyManager access_manager)
	{
		this.disable = disable;
		this.transport = transport;
		this.requiredIdentityType = requiredIdentityType;
		this.trustInClient = trustInClient;
		this.supportIdentityAssertion = supportIdentityAssertion;
		this.realms = realms;
		this.access_manager = access_manager;
	}
}
