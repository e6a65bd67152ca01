/*
 * ServerQoPPolicy (IDL local interface, policy type 1447646098): a POA's or the ORB's
 * ServerQoPConfig.
 */
package com.borland.security.csiv2;

public interface ServerQoPPolicy extends org.omg.CORBA.Policy, org.omg.CORBA.portable.IDLEntity
{
	ServerQoPConfig config();
}
