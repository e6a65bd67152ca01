/*
 * The round of proxies requests are spread over: this gatekeeper (LoadBalanceManager.THIS_GATEKEEPER)
 * and the gatekeepers named in vbroker.gatekeeper.loadBalance.proxies (space-separated references).
 */
package com.mivotro.vbroker.gatekeeper.ext;

import com.mivotro.vbroker.orb.ORB;

import java.util.StringTokenizer;
import java.util.Vector;

import org.omg.Firewall.GIOPProxy;
import org.omg.Firewall.GIOPProxyHelper;

public class LoadBalanceWrapper
{
  private Vector _proxies = new Vector();
  private int _next;

  public LoadBalanceWrapper(ORB orb, String proxies)
  {
    _proxies.addElement(LoadBalanceManager.THIS_GATEKEEPER);
    for (StringTokenizer t = new StringTokenizer(proxies); t.hasMoreTokens(); )
      _proxies.addElement(GIOPProxyHelper.unchecked_narrow(orb.string_to_object(t.nextToken())));
  }

  public GIOPProxy next()
  {
    GIOPProxy proxy = (GIOPProxy)_proxies.elementAt(_next);
    _next = (_next + 1) % _proxies.size();
    return proxy;
  }

  /** The interceptor that spreads the requests of ORB over this round. */
  public com.mivotro.vbroker.interceptor.ServerRequestInterceptor interceptor(ORB orb, int logLevel)
  {
    return new LoadBalanceInterceptor(this, orb, logLevel);
  }
}
