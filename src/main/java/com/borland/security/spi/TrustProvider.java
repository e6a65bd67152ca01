package com.borland.security.spi;

import java.util.Map;

import javax.security.auth.Subject;

/**
 * Decides whether an asserting subject is trusted to assert an identity.
 */
public interface TrustProvider {
	public void initialize(Map config) throws InitializationException;

	public boolean isAssertionTrusted(Subject asserter, Privileges privileges);
}
