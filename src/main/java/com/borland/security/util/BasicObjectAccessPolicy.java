/*
 * An object access policy from properties: each entry of the roles names a role and, as its value,
 * the operations it may call, separated by commas ("*" for all); an operation requires the roles
 * that list it. The run-as entries, when given, name per operation the role it runs as.
 */
package com.borland.security.util;

import com.borland.security.csiv2.ObjectAccessPolicy;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

public class BasicObjectAccessPolicy implements ObjectAccessPolicy
{
	private Properties _roles;
	private Properties _runAs;

	public BasicObjectAccessPolicy(Properties roles, Properties runAs)
	{
		_roles = roles;
		_runAs = runAs;
	}

	public String[] getRequiredRoles(String name)
	{
		ArrayList required = new ArrayList();
		for (Enumeration e = _roles.propertyNames(); e.hasMoreElements(); ) {
			String role = (String) e.nextElement();
			String[] ops = _roles.getProperty(role).split(",");
			for (int i = 0; i < ops.length; i++) {
				String op = ops[i].trim();
				if (op.equals("*") || op.equals(name)) {
					required.add(role);
					break;
				}
			}
		}
		return (String[]) required.toArray(new String[required.size()]);
	}

	public String getRunAsRole(String name)
	{
		return _runAs == null ? null : _runAs.getProperty(name);
	}
}
