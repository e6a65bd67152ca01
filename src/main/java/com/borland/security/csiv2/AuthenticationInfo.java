/*
 * AuthenticationInfo: the client-side policy (type 1447646100) that the SSL bidder puts on an
 * object reference; it carries the CSIv2 mechanism chosen for that target, which the client
 * request interceptors read to build the security context of a request.
 */
package com.borland.security.csiv2;

import org.omg.CORBA.LocalObject;
import org.omg.CORBA.Policy;

public class AuthenticationInfo extends LocalObject implements Policy
{
	private TargetMechInfo _authInfo;

	public AuthenticationInfo(TargetMechInfo authInfo)
	{
		_authInfo = authInfo;
	}

	public synchronized TargetMechInfo getAuthInfo()
	{
		return _authInfo;
	}

	public synchronized void setAuthInfo(TargetMechInfo authInfo)
	{
		_authInfo = authInfo;
	}

	public int policy_type()
	{
		return 1447646100;
	}

	public Policy copy()
	{
		return new AuthenticationInfo(_authInfo);
	}

	public void destroy()
	{
	}
}
