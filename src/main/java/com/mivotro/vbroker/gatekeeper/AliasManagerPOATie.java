/*
 * A tie servant that lets any AliasManagerOperations implementation serve alias manager requests
 * without extending the skeleton. Every operation, including new_callback and new_target from the
 * GIOP proxy operations, is passed unchanged to the current delegate. Results and holder contents
 * come straight from the delegate. The delegate can be swapped at run time, and a POA given at
 * construction overrides the default one.
 */
package com.mivotro.vbroker.gatekeeper;

import com.mivotro.vbroker.IOP.TaggedProfile;
import com.mivotro.vbroker.gatekeeper.passthru.PassThruChannelFactory;

import org.omg.PortableServer.POA;

public class AliasManagerPOATie extends AliasManagerPOA
{
	private AliasManagerOperations _delegate;
	private POA _poa;
	/**
	 * This constructor stores no POA, so _default_POA falls back to the superclass.
	 */
	public AliasManagerPOATie(AliasManagerOperations delegate) {
		_delegate = delegate;
	}
	public AliasManagerPOATie(AliasManagerOperations delegate, POA poa) {
		_delegate = delegate;
		_poa = poa;
	}
	public AliasManagerOperations _delegate() {
		return _delegate;
	}
	/**
	 * Replacing the delegate redirects all later calls; while it is null, every forwarding method
	 * throws NullPointerException.
	 */
	public void _delegate(AliasManagerOperations delegate) {
		_delegate = delegate;
	}
	public POA _default_POA() {
		// Returns the POA from the two-argument constructor when one was given, otherwise the
		// superclass default.
		if (_poa != null)
			return _poa;
		else
			return super._default_POA();
	}
	/**
	 * The caller's holder is passed through, so any value the delegate puts into timeout reaches
	 * the caller directly.
	 */
	public org.omg.CORBA.Object new_target2(org.omg.CORBA.Object load_balance_group, org.omg.Firewall.ProxyMode mode, org.omg.CORBA.IntHolder timeout)
	{
		return _delegate.new_target2(load_balance_group, mode, timeout);
	}

	public void registerPassThruChannel(PassThruChannelFactory factory)
	{
		_delegate.registerPassThruChannel(factory);
	}

	public TaggedProfile getCallbackEndpoint()
	{
		return _delegate.getCallbackEndpoint();
	}

	public void getEndpoint(org.omg.CORBA.StringHolder host, org.omg.CORBA.IntHolder port)
	{
		_delegate.getEndpoint(host, port);
	}

	public void getEnv(org.omg.CORBA.StringHolder variable, org.omg.CORBA.StringHolder type, org.omg.CORBA.StringHolder value)
	{
		_delegate.getEnv(variable, type, value);
	}

	public void deactivateWebServer(org.omg.CORBA.Object webServer_ref)
	{
		_delegate.deactivateWebServer(webServer_ref);
	}

	public org.omg.CORBA.Object exportWebServerAs(org.omg.CORBA.Object webServer_ref, java.lang.String[] name, int mode)
	{
		return _delegate.exportWebServerAs(webServer_ref, name, mode);
	}

	public org.omg.CORBA.Object importOrbProxyAs(org.omg.CORBA.Object proxy_ref, java.lang.String[] name, boolean callback)
	{
		return _delegate.importOrbProxyAs(proxy_ref, name, callback);
	}

	public org.omg.CORBA.Object find(java.lang.String name, byte[] id, java.lang.String proxy_name, short proxy_policy)
	{
		return _delegate.find(name, id, proxy_name, proxy_policy);
	}

	public org.omg.CORBA.Object locate(java.lang.String name, java.lang.String host, java.lang.String repoId, boolean forceLocate)
	{
		return _delegate.locate(name, host, repoId, forceLocate);
	}

	/**
	 * new_callback and new_target come from the GIOP proxy operations and are forwarded the same
	 * way.
	 */
	public org.omg.CORBA.Object new_callback(org.omg.CORBA.Object obj)
	{
		return _delegate.new_callback(obj);
	}

	public org.omg.CORBA.Object new_target(org.omg.CORBA.Object obj, org.omg.Firewall.ProxyMode mode)
	{
		return _delegate.new_target(obj, mode);
	}

}
