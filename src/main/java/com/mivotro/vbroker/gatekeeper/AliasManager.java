/*
 * IDL interface gatekeeper::AliasManager: the gatekeeper's proxy object.
 */
package com.mivotro.vbroker.gatekeeper;

public interface AliasManager extends AliasManagerOperations, org.omg.Firewall.GIOPProxy, org.omg.CORBA.portable.IDLEntity
{
}
