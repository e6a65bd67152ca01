/*
 * The gatekeeper's load balancing: THIS_GATEKEEPER stands in the round for this gatekeeper
 * doing the work itself.
 */
package com.mivotro.vbroker.gatekeeper.ext;

import org.omg.Firewall.GIOPProxy;

public class LoadBalanceManager
{
  public static final GIOPProxy THIS_GATEKEEPER = new org.omg.Firewall._GIOPProxyStub();
}
