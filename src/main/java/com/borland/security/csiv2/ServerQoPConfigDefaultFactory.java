/*
 * The default value factory of ServerQoPConfig: reads one from a stream or makes a
 * ServerQoPConfigImpl. A config made by createConfig supports identity assertion; create leaves
 * client authentication off and the identity type open.
 */
package com.borland.security.csiv2;

public class ServerQoPConfigDefaultFactory implements ServerQoPConfigValueFactory
{
	public java.io.Serializable read_value(org.omg.CORBA_2_3.portable.InputStream is)
	{
		return is.read_value(new ServerQoPConfigImpl());
	}

	public ServerQoPConfig create(boolean disable, short transport, boolean supportIdentityAssertion,
			AccessPolicyManager access_manager)
	{
		return new ServerQoPConfigImpl(disable, transport, (short) 0, false, supportIdentityAssertion,
				null, access_manager);
	}

	public ServerQoPConfig createConfig(boolean disable, short transport, short requiredIdentityType,
			boolean trustInClient, String[] realms, AccessPolicyManager access_manager)
	{
		return new ServerQoPConfigImpl(disable, transport, requiredIdentityType, trustInClient, true,
				realms, access_manager);
	}
}
