package com.borland.security.spi;

import java.security.PermissionCollection;
import java.util.Map;

/**
 * Decides which roles the privileges of a caller give on a resource.
 */
public interface AuthorizationServiceProvider {
	public void initialize(String name, Map options) throws InitializationException;

	public String getName();

	public PermissionCollection getPermissions(Resource resource, Privileges privileges);

	/** the alias (or use-caller-identity) a run-as role runs as, or null */
	public String getRunAsAlias(String role);
}
