/*
 * The client's CSIv2 state of one connection: the authenticator its contexts were made with, the
 * next client context id, and the stateful contexts the target accepted, one per caller. A new
 * authenticator makes the contexts of the old one useless, so they are dropped.
 */
package com.borland.security.csiv2;

import com.mivotro.vbroker.orb.ORB;

import java.util.HashMap;

import javax.security.auth.Subject;

public class ClientConnectionContext
{
	private Object _authenticator;
	private long _nextId = 1;
	private HashMap _contexts = new HashMap();

	public ClientConnectionContext(ORB orb, Object authenticator)
	{
		_authenticator = authenticator;
	}

	public synchronized void setClientAuthnToken(Object authenticator)
	{
		if (authenticator != _authenticator)
			_contexts.clear();
		_authenticator = authenticator;
	}

	/** the context the target holds for the caller, or null */
	public synchronized CSIV2MessageToken getContext(Subject caller)
	{
		return (CSIV2MessageToken) _contexts.get(caller);
	}

	public synchronized long getNextClientContextId()
	{
		return _nextId++;
	}

	public synchronized void addMessageInContext(Subject caller, CSIV2MessageToken token)
	{
		_contexts.put(caller, token);
	}

	public synchronized void removeMessageInContext(Subject caller)
	{
		_contexts.remove(caller);
	}
}
