/*
 * AccessPolicyManager (IDL abstract interface): the authorization domain of a POA's objects and
 * the access policy of each object.
 */
package com.borland.security.csiv2;

import org.omg.PortableServer.Servant;

public interface AccessPolicyManager extends org.omg.CORBA.portable.IDLEntity
{
	public String domain();
	public ObjectAccessPolicy getAccessPolicy(Servant servant_id, byte[] object_id, byte[] derivative_id);
}
