/*
 * IDL interface CosNamingExt::ClusterManager: creates clusters and finds those bound in a context.
 */
package com.mivotro.vbroker.CosNamingExt;

public interface ClusterManager extends ClusterManagerOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
} // interface ClusterManager
