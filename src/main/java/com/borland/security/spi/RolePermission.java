package com.borland.security.spi;

import java.security.BasicPermission;

/**
 * The permission to act in a role.
 */
public class RolePermission extends BasicPermission {
	public RolePermission(String role) {
		super(role);
	}
}
