/*
 * Client side of clustered naming, loaded by the ORB from vbroker.orb.dynamicLibs: reads the
 * cluster component of references and retries a failed bind on another member of the cluster
 * (NamingBindInterceptor).
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.interceptor.InterceptorManagerControlImpl;
import com.mivotro.vbroker.interceptor.ServiceLoader;
import com.mivotro.vbroker.orb.ORB;

public class NamingLoader implements ServiceLoader {
  public void init(org.omg.CORBA.ORB orb) {
    ORB o = (ORB) orb;
    o.getEntityRegistry().registerComponentFactory(ComponentImpl.TAG, ComponentImpl.FACTORY);
    ((InterceptorManagerControlImpl.BindManager) o.interceptorManager().get_manager("Bind")).add(new NamingBindInterceptor(o));
  }
}
