/*
 * GatekeeperSupportPolicy (IDL local interface, policy type 1447646099): whether the security
 * service puts its server request interceptor on the POA.
 */
package com.borland.security.support.gatekeeper;

public interface GatekeeperSupportPolicy extends org.omg.CORBA.Policy, org.omg.CORBA.portable.IDLEntity
{
	boolean install_server_request_interceptor();
}
