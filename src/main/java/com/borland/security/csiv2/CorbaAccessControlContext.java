/*
 * The access control context of one CORBA request: the operation called on the servant's object,
 * the roles the object's access policy requires for it, the role it runs as, and the request
 * itself as the resource whose access is decided.
 */
package com.borland.security.csiv2;

import com.borland.security.shared.AccessControlContext;
import com.borland.security.spi.Resource;

import org.omg.PortableInterceptor.ServerRequestInfo;
import org.omg.PortableServer.Servant;

public class CorbaAccessControlContext implements AccessControlContext, Resource
{
	private ServerRequestInfo _ri;
	private ObjectAccessPolicy _policy;

	public CorbaAccessControlContext(Servant servant, ServerRequestInfo ri, ObjectAccessPolicy policy)
	{
		_ri = ri;
		_policy = policy;
	}

	/** the interface and operation called, as "<repository id>#<operation>" */
	public String getResourceName()
	{
		return _ri.target_most_derived_interface() + "#" + _ri.operation();
	}

	public String[] getRequiredRoles()
	{
		return _policy == null ? new String[0] : _policy.getRequiredRoles(_ri.operation());
	}

	public String getRunAsRole()
	{
		return _policy == null ? null : _policy.getRunAsRole(_ri.operation());
	}

	public Resource getResource()
	{
		return this;
	}
}
