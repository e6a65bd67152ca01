/*
 * The operations interface for the alias manager. It adds to the GIOP proxy operations calls to
 * create targets, register pass-through channels, report callback and endpoint details, and
 * export, import, find and locate objects by name. AliasManagerPOATie forwards each of these calls
 * to an implementation of this interface.
 */
package com.mivotro.vbroker.gatekeeper;

import com.mivotro.vbroker.IOP.TaggedProfile;
import com.mivotro.vbroker.gatekeeper.passthru.PassThruChannelFactory;

public interface AliasManagerOperations 
	extends org.omg.Firewall.GIOPProxyOperations
{
	org.omg.CORBA.Object new_target2(org.omg.CORBA.Object load_balance_group, org.omg.Firewall.ProxyMode mode, org.omg.CORBA.IntHolder timeout);
	void registerPassThruChannel(PassThruChannelFactory factory);
	TaggedProfile getCallbackEndpoint();
	/**
	 * Host and port come back through the holders rather than as a return value.
	 */
	void getEndpoint(org.omg.CORBA.StringHolder host, 
			org.omg.CORBA.IntHolder port);
	/**
	 * All three values are passed through holders.
	 */
	void getEnv(org.omg.CORBA.StringHolder variable, 
			org.omg.CORBA.StringHolder type, 
			org.omg.CORBA.StringHolder value);
	void deactivateWebServer(org.omg.CORBA.Object webServer_ref);
	org.omg.CORBA.Object exportWebServerAs(org.omg.CORBA.Object webServer_ref, java.lang.String[] name, int mode);
	org.omg.CORBA.Object importOrbProxyAs(org.omg.CORBA.Object proxy_ref, java.lang.String[] name, boolean callback);
	org.omg.CORBA.Object find(java.lang.String name, byte[] id, java.lang.String proxy_name, short proxy_policy);
	org.omg.CORBA.Object locate(java.lang.String name, java.lang.String host, java.lang.String repoId, boolean forceLocate);
}
