/*
 * ObjectAccessPolicy (IDL abstract interface): the roles an operation of an object requires and
 * the role it runs as.
 */
package com.borland.security.csiv2;

public interface ObjectAccessPolicy extends org.omg.CORBA.portable.IDLEntity
{
	public String getRunAsRole(String name);
	public String[] getRequiredRoles(String name);
}
