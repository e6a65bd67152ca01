/*
 * Static helpers that bridge to the security layer. One builds a bidder object by reflection from
 * an ORB and a security provider. The other hands a proxy, an IOR and a connection to a manager's
 * bid helper for marking up.
 */
package com.mivotro.vbroker.firewall;

import com.borland.security.shared.Current;
import com.borland.security.support.gatekeeper.Manager;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnection;
import com.mivotro.vbroker.orb.ORB;

import java.lang.reflect.Constructor;

public abstract class ProxyBidUtil {

  /**
   * Loads the Bidder class by name and calls whichever constructor getConstructors lists first,
   * passing the ORB, its protocol manager and the provider of obj cast to Current; a missing
   * class, failed cast or failed constructor comes out as the thrown exception.
   */
  protected static Object createClientEngine(ORB orb, org.omg.CORBA.Object obj) throws Exception {
    
    Class clazz = Class.forName("com.borland.security.csiv2.Bidder");
    Constructor[] ctors = clazz.getConstructors();
    
    Object[] args = { 
      orb, orb.protocolManager(), ((Current)obj).getProvider() 
    };
    
    return ctors[0].newInstance(args);
    
  }
  
  protected static void markUp(org.omg.CORBA.Object obj, org.omg.CORBA.Object proxy, IORValue ior, ProtocolConnection connection) {
    ((Manager)obj).getBidHelper().markUp(proxy, ior, connection);
  }
  
}
