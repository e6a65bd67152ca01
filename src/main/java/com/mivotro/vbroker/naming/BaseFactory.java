/*
 * The naming factory: creates the POAs of contexts, clusters, the cluster manager and the
 * factory itself (CONTEXT_POA, CLUSTER_POA, FACTORY_POA, EXT_FACTORY_POA, each suffixed with the
 * factory id; persistent, with user ids), installs the delegate's servant activators, makes sure
 * the root context is stored, and serves ExtendedNamingContextFactory and ClusterManager.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.CosNamingExt.Cluster;
import com.mivotro.vbroker.CosNamingExt.ClusterHelper;
import com.mivotro.vbroker.CosNamingExt.ClusterManager;
import com.mivotro.vbroker.CosNamingExt.ClusterManagerHelper;
import com.mivotro.vbroker.CosNamingExt.ClusterManagerOperations;
import com.mivotro.vbroker.CosNamingExt.ClusterManagerPOATie;
import com.mivotro.vbroker.CosNamingExt.ClusterNotFound;
import com.mivotro.vbroker.CosNamingExt.ClusterNotFoundReason;
import com.mivotro.vbroker.CosNamingExt.Criterion;
import com.mivotro.vbroker.CosNamingExt.CriterionFactory;
import com.mivotro.vbroker.CosNamingExt.CriterionManager;
import com.mivotro.vbroker.CosNamingExt.ExtendedNamingContextFactory;
import com.mivotro.vbroker.CosNamingExt.ExtendedNamingContextFactoryHelper;
import com.mivotro.vbroker.CosNamingExt.ExtendedNamingContextFactoryOperations;
import com.mivotro.vbroker.CosNamingExt.ExtendedNamingContextFactoryPOATie;
import com.mivotro.vbroker.CosNamingExt.NamingContextExtExtendedHelper;
import com.mivotro.vbroker.orb.ORB;

import java.util.Hashtable;
import java.util.Random;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.ObjectHolder;
import org.omg.CORBA.Policy;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.RequestProcessingPolicyValue;

public class BaseFactory implements ExtendedNamingContextFactoryOperations, ClusterManagerOperations {
  static final String CONTEXT_ID = "IDL:omg.org/CosNaming/NamingContextExt:1.0";

  public String factOID;
  private ORB _orb;
  private NamingContextFactoryDelegate _delegate;
  private POA _rootPOA;
  private POA _contextPOA;
  private POA _clusterPOA;
  private POA _factoryPOA;
  private POA _extFactoryPOA;
  private CriterionManager _criteria = new Criteria();

  BaseFactory(ORB orb, NamingContextFactoryDelegate delegate, String fac) throws Exception {
    _orb = orb;
    _delegate = delegate;
    factOID = fac;
    _rootPOA = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
    Policy[] managed = {
      _rootPOA.create_lifespan_policy(LifespanPolicyValue.PERSISTENT),
      _rootPOA.create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID),
      _rootPOA.create_request_processing_policy(RequestProcessingPolicyValue.USE_SERVANT_MANAGER) };
    Policy[] plain = { managed[0], managed[1] };
    _contextPOA = _rootPOA.create_POA("CONTEXT_POA" + fac, _rootPOA.the_POAManager(), managed);
    _clusterPOA = _rootPOA.create_POA("CLUSTER_POA" + fac, _rootPOA.the_POAManager(), managed);
    _factoryPOA = _rootPOA.create_POA("FACTORY_POA" + fac, _rootPOA.the_POAManager(), plain);
    _extFactoryPOA = _rootPOA.create_POA("EXT_FACTORY_POA" + fac, _rootPOA.the_POAManager(), plain);
    delegate.setBaseFactory(this);
    delegate.registerActivator(_contextPOA, this);
    delegate.registerActivatorForCluster(_clusterPOA, this);
    if (delegate.createNSRootContext() == null)
      throw new CannotProceed(null, new NameComponent[0]);
    _extFactoryPOA.activate_object_with_id(fac.getBytes(), new ExtendedNamingContextFactoryPOATie(this));
    _factoryPOA.activate_object_with_id(fac.getBytes(), new ClusterManagerPOATie(this));
  }

  public POA rootPOA() {
    return _rootPOA;
  }

  public POA contextPOA() {
    return _contextPOA;
  }

  public POA clusterPOA() {
    return _clusterPOA;
  }

  public CriterionManager criterionManager() {
    return _criteria;
  }

  ORB orb() {
    return _orb;
  }

  ExtendedNamingContextFactory reference() {
    try {
      return ExtendedNamingContextFactoryHelper.narrow(_extFactoryPOA.id_to_reference(factOID.getBytes()));
    } catch (Exception e) {
      throw new INTERNAL(e.toString());
    }
  }

  NamingContextExt contextReference(String index) {
    return NamingContextExtHelper.unchecked_narrow(_contextPOA.create_reference_with_id(index.getBytes(), CONTEXT_ID));
  }

  // ExtendedNamingContextFactory

  public NamingContextExt root_context() {
    return contextReference("2");
  }

  public NamingContext[] list_all_roots(String root_context_name) {
    String[] roots = _delegate.list_all_roots();
    NamingContext[] result = new NamingContext[roots == null ? 0 : roots.length];
    for (int i = 0; i < result.length; i++)
      result[i] = contextReference(roots[i]);
    return result;
  }

  public void remove_stale_contexts(String uri) {
    _delegate.remove_stale_contexts();
  }

  public ClusterManager get_cluster_manager() {
    try {
      return ClusterManagerHelper.narrow(_factoryPOA.id_to_reference(factOID.getBytes()));
    } catch (Exception e) {
      throw new INTERNAL(e.toString());
    }
  }

  // Stops serving: the server engines close and the database connections too.
  public void shutdown() {
    _delegate.shutdown();
    _orb.shutdown(false);
  }

  public NamingContextExt create_context() {
    try {
      return contextReference(_delegate.getIndexForContext());
    } catch (CannotProceed e) {
      throw new org.omg.CORBA.NO_RESOURCES(e.toString());
    }
  }

  // ClusterManager

  public Cluster[] clusters() {
    return _delegate.getClusters(_clusterPOA);
  }

  public Cluster find_cluster_str(NamingContext naming_context, String name) throws ClusterNotFound, CannotProceed, InvalidName {
    return find_cluster(naming_context, NamingUtil.to_name(name));
  }

  public Cluster find_cluster(NamingContext naming_context, NameComponent[] name) throws ClusterNotFound, CannotProceed, InvalidName {
    ObjectHolder cluster = new ObjectHolder();
    try {
      if (!NamingContextExtExtendedHelper.narrow(naming_context).is_ncluster_type(name, cluster))
        throw new ClusterNotFound(ClusterNotFoundReason.not_cluster_context, name);
    } catch (NotFound e) {
      throw new ClusterNotFound(ClusterNotFoundReason.missing_node, e.rest_of_name);
    }
    return ClusterHelper.narrow(cluster.value);
  }

  // The cluster_name names its criterion (Schema.CRITERION_NAME_MAP).
  public Cluster create_cluster(String cluster_name) {
    int criterion = 0;
    while (criterion < Schema.CRITERION_NAME_MAP.length && !Schema.CRITERION_NAME_MAP[criterion].equals(cluster_name))
      criterion++;
    if (criterion == Schema.CRITERION_NAME_MAP.length)
      throw new BAD_PARAM("No criterion " + cluster_name);
    try {
      String index = _delegate.getIndexForCluster();
      _delegate.storeCriterion(index, criterion);
      return ClusterHelper.narrow(_clusterPOA.create_reference_with_id(index.getBytes(), ClusterHelper.id()));
    } catch (CannotProceed e) {
      throw new org.omg.CORBA.NO_RESOURCES(e.toString());
    }
  }

  // The criteria by name: RoundRobin takes the members in turn, Random any of them.
  private static class Criteria implements CriterionManager {
    private Hashtable _factories = new Hashtable();

    Criteria() {
      add_criterion("RoundRobin", new CriterionFactory() {
        public Criterion create(Cluster cluster) {
          return new Criterion() {
            private int _next;

            public synchronized int select(int count) {
              return _next++ % count;
            }
          };
        }
      });
      add_criterion("Random", new CriterionFactory() {
        public Criterion create(Cluster cluster) {
          return new Criterion() {
            private Random _random = new Random();

            public int select(int count) {
              return _random.nextInt(count);
            }
          };
        }
      });
    }

    public CriterionFactory get_criterion(String name) {
      return (CriterionFactory) _factories.get(name);
    }

    public void add_criterion(String name, CriterionFactory factory) {
      _factories.put(name, factory);
    }
  }
}
