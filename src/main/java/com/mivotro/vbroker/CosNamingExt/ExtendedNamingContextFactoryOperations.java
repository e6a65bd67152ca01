/*
 * Operations of IDL interface CosNamingExt::ExtendedNamingContextFactory.
 */
package com.mivotro.vbroker.CosNamingExt;

public interface ExtendedNamingContextFactoryOperations
{
    org.omg.CosNaming.NamingContextExt root_context();
    org.omg.CosNaming.NamingContext[] list_all_roots(java.lang.String root_context_name);
    void remove_stale_contexts(java.lang.String uri);
    ClusterManager get_cluster_manager();
    void shutdown();
    org.omg.CosNaming.NamingContextExt create_context();
}
