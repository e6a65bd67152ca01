package com.borland.security.core;

import com.borland.security.spi.InitializationException;

import java.util.Map;
import java.util.Set;

public interface JAASConfigurationProvider {
	public void initialize(Map props) throws InitializationException;

	public javax.security.auth.login.Configuration getConfiguration();

	public Set listRealms();

	/** realm name to TargetInfo */
	public Map getTargetInfo();
}
