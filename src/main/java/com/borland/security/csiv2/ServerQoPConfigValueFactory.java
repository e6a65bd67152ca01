/*
 * Value factory of ServerQoPConfig (IDL factories create and createConfig).
 */
package com.borland.security.csiv2;

public interface ServerQoPConfigValueFactory extends org.omg.CORBA.portable.ValueFactory
{
	ServerQoPConfig create(boolean disable, short transport, boolean supportIdentityAssertion,
			AccessPolicyManager access_manager);

	ServerQoPConfig createConfig(boolean disable, short transport, short requiredIdentityType,
			boolean trustInClient, String[] realms, AccessPolicyManager access_manager);
}
