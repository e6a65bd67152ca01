/*
 * Exception CosNamingExt::Cluster::Empty: the cluster has no member to select.
 */
package com.mivotro.vbroker.CosNamingExt;

public final class Empty extends org.omg.CORBA.UserException
{
  public Empty()
  {
    super(EmptyHelper.id());
  }
} // class Empty
