/*
 * Stand-in for the operations of OMG Firewall::GIOPProxy: a reference through the proxy to a
 * target, and one for a callback object.
 */
package org.omg.Firewall;

public interface GIOPProxyOperations {
    org.omg.CORBA.Object new_target(org.omg.CORBA.Object obj, ProxyMode mode);

    org.omg.CORBA.Object new_callback(org.omg.CORBA.Object obj);
}
