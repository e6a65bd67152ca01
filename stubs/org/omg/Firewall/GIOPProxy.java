/*
 * Stand-in for OMG Firewall::GIOPProxy.
 */
package org.omg.Firewall;

public interface GIOPProxy extends GIOPProxyOperations, com.mivotro.vbroker.CORBA.Object, org.omg.CORBA.portable.IDLEntity {
}
