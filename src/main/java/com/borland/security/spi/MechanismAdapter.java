package com.borland.security.spi;

import javax.security.auth.login.AppConfigurationEntry;

/**
 * An identity adapter that is tied to a mechanism and makes the targets of its realms.
 */
public interface MechanismAdapter extends IdentityAdapter {
	/** the mechanism OID in dotted form */
	public String getOid();

	public Target getTarget(String name, AppConfigurationEntry[] entries);
}
