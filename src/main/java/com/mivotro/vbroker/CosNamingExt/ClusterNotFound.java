/*
 * Exception CosNamingExt::ClusterManager::ClusterNotFound.
 */
package com.mivotro.vbroker.CosNamingExt;

public final class ClusterNotFound extends org.omg.CORBA.UserException
{
  public ClusterNotFoundReason why = null;
  public org.omg.CosNaming.NameComponent[] rest_of_name = null;

  public ClusterNotFound()
  {
    super(ClusterNotFoundHelper.id());
  }

  public ClusterNotFound(ClusterNotFoundReason _why, org.omg.CosNaming.NameComponent[] _rest_of_name)
  {
    super(ClusterNotFoundHelper.id());
    why = _why;
    rest_of_name = _rest_of_name;
  }
} // class ClusterNotFound
