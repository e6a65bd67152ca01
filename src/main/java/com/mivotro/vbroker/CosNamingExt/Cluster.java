/*
 * IDL interface CosNamingExt::Cluster: a group of objects under one name, of which select picks one.
 */
package com.mivotro.vbroker.CosNamingExt;

public interface Cluster extends ClusterOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
} // interface Cluster
