/*
 * The naming server's start: the ORB (from the arguments and -D properties), the JDBC factory,
 * the factory's POAs and the root context, registered as the initial reference NameService, so
 * that corbaloc::<host>:<port>/NameService reaches it. With vbroker.naming.slaveMode set, the
 * master/slave (or cluster) addresses go into the references of the naming POAs. Prints the
 * root context's and the factory's references, then serves until the factory is shut down.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.IOP.IORValueHolder;
import com.mivotro.vbroker.InterceptorExt.IORCreationInterceptorManagerExt;
import com.mivotro.vbroker.PortableServerExt.IORCreationInterceptor;
import com.mivotro.vbroker.orb.ORB;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.PolicyListHolder;

public class NamingServer {
  public static void main(String[] args) throws Exception {
    ORB orb = (ORB) org.omg.CORBA.ORB.init(args, null);
    BaseFactory base = start(orb);
    System.out.println(orb.object_to_string(base.root_context()));
    System.out.println(orb.object_to_string(base.reference()));
    orb.run();
  }

  static BaseFactory start(final ORB orb) throws Exception {
    orb.getEntityRegistry().registerComponentFactory(ComponentImpl.TAG, ComponentImpl.FACTORY);
    if (orb.getPropertyManager().getString("vbroker.naming.slaveMode") != null) {
      final NamingServiceLifeCycleInterceptor life = new NamingServiceLifeCycleInterceptor(orb);
      ((IORCreationInterceptorManagerExt) orb.interceptorManager().get_manager("IORCreation")).add(new IORCreationInterceptor() {
        public void create(org.omg.PortableServer.POA poa, IORValueHolder ior) {
          try {
            life.create(poa, new PolicyListHolder(), ior, orb.interceptorManager());
          } catch (org.omg.PortableServer.POAPackage.InvalidPolicy e) {
            throw new BAD_PARAM(e.toString());
          }
        }
      });
    }
    JDBCFactory factory = new JDBCFactory("", orb);
    BaseFactory base = new BaseFactory(orb, factory, JDBCFactory.fac);
    orb.register_initial_reference("NameService", base.root_context());
    base.rootPOA().the_POAManager().activate();
    return base;
  }
}
