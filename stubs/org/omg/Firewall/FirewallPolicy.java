/*
 * Stand-in for OMG Firewall::FirewallPolicy: a policy whose value says whether a POA's references
 * get firewall components (0) or not.
 */
package org.omg.Firewall;

public interface FirewallPolicy extends org.omg.CORBA.Policy {
    short value();
}
