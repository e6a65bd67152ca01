/*
 * Declares the cluster manager operations: listing all clusters, creating a cluster by name, and
 * finding one under a naming context by either a string name or a NameComponent sequence.
 */
package com.mivotro.vbroker.CosNamingExt;

public interface ClusterManagerOperations
{
    Cluster[] clusters();
    Cluster find_cluster_str(org.omg.CosNaming.NamingContext naming_context, java.lang.String name) throws ClusterNotFound, org.omg.CosNaming.NamingContextPackage.CannotProceed, org.omg.CosNaming.NamingContextPackage.InvalidName;
    Cluster find_cluster(org.omg.CosNaming.NamingContext naming_context, org.omg.CosNaming.NameComponent[] name) throws ClusterNotFound, org.omg.CosNaming.NamingContextPackage.CannotProceed, org.omg.CosNaming.NamingContextPackage.InvalidName;
    Cluster create_cluster(java.lang.String cluster_name);
}
