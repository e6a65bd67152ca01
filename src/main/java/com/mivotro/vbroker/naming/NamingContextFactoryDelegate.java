/*
 * The stored side of a naming factory: new context and cluster indexes, the delegates of stored
 * contexts, the servant managers of the context and cluster POAs, and the factory's upkeep.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.CosNamingExt.Cluster;

import java.util.Vector;

import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.PortableServer.POA;

interface NamingContextFactoryDelegate {
  String getIndexForContext() throws CannotProceed;

  String getIndexForCluster() throws CannotProceed;

  NamingContextDelegate createNSRootContext();

  String[] list_all_roots();

  Vector remove_stale_contexts();

  Cluster[] getClusters(POA poa);

  void registerActivator(POA poa, BaseFactory base);

  void registerActivatorForCluster(POA poa, BaseFactory base);

  void setBaseFactory(BaseFactory base);

  void storeCriterion(String name, int ctx) throws CannotProceed;

  void shutdown();
}
