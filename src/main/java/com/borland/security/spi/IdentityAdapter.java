package com.borland.security.spi;

import java.security.Principal;
import java.util.Map;

import javax.security.auth.Subject;

import org.omg.CSI.IdentityToken;

/**
 * Turns the identity of a subject into a CSI identity token and back, and gives its
 * principal and privileges.
 */
public interface IdentityAdapter {
	public void initialize(String name, Map params) throws InitializationException;

	public String getName();

	public void importIdentity(Subject s, IdentityToken id) throws NoCredentialsException;

	public IdentityToken exportIdentity(Subject s) throws NoCredentialsException;

	public Principal getPrincipal(Subject s);

	public Privileges getPrivileges(Subject s);

	public void setPrivileges(Privileges priv);

	public void deleteIdentity(Subject s);
}
