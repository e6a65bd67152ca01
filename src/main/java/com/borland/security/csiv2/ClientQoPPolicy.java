/*
 * ClientQoPPolicy (IDL local interface, policy type 1447646097): carries a ClientQoPConfig.
 */
package com.borland.security.csiv2;

public interface ClientQoPPolicy extends org.omg.CORBA.Policy, org.omg.CORBA.portable.IDLEntity
{
	ClientQoPConfig config();
}
