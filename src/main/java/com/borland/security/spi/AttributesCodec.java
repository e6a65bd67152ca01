package com.borland.security.spi;

import java.util.Map;

import org.omg.CSI.AuthorizationElement;
import org.omg.CSIIOP.ServiceConfiguration;

/**
 * Carries privileges in CSI authorization elements.
 */
public interface AttributesCodec {
	public void initialize(String name, Map properties) throws InitializationException;

	public String getName();

	public ServiceConfiguration[] getPrivilegeAuthorities();

	public boolean supportsClientDelegation();

	public AuthorizationElement[] encode(ServiceConfiguration[] targetServices, Privileges callerPrivileges, Privileges delegatePrivileges)
			throws NoDelegatePermissionException;

	public void decode(AuthorizationElement[] elements, Privileges callerPrivileges, Privileges delegatePrivileges)
			throws NoDelegatePermissionException;
}
