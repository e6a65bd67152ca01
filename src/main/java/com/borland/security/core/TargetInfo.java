package com.borland.security.core;

import com.borland.security.spi.AuthenticationMechanism;
import com.borland.security.spi.IdentityAdapter;
import com.borland.security.spi.Target;

/**
 * What a JAAS realm is configured with: the names of its mechanism and adapter as read from the
 * configuration, the objects they name once the identity services have loaded them, and the target.
 */
public class TargetInfo {
	public String realm;
	public String mechanismName;
	public String adapterName;
	public AuthenticationMechanism mechanism;
	public IdentityAdapter adapter;
	public Target target;
}
