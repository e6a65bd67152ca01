package com.borland.security.core;

import com.borland.security.spi.InitializationException;

import java.util.Map;

public interface JAASConfigurationProvider {
	public void initialize(Map props) throws InitializationException;

	public javax.security.auth.login.Configuration getConfiguration();

	/** realm name to TargetInfo */
	public Map getTargetInfo();
}
