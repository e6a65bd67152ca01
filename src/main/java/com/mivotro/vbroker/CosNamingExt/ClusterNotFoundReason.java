/*
 * Enum CosNamingExt::ClusterNotFoundReason.
 */
package com.mivotro.vbroker.CosNamingExt;

public class ClusterNotFoundReason implements org.omg.CORBA.portable.IDLEntity
{
  private int __value;
  public static final int _missing_node = 0;
  public static final ClusterNotFoundReason missing_node = new ClusterNotFoundReason(_missing_node);
  public static final int _not_cluster_context = 1;
  public static final ClusterNotFoundReason not_cluster_context = new ClusterNotFoundReason(_not_cluster_context);

  public int value()
  {
    return __value;
  }

  public static ClusterNotFoundReason from_int(int value)
  {
    switch (value)
    {
      case _missing_node:
        return missing_node;
      case _not_cluster_context:
        return not_cluster_context;
      default:
        throw new org.omg.CORBA.BAD_PARAM();
    }
  }

  protected ClusterNotFoundReason(int value)
  {
    __value = value;
  }
} // class ClusterNotFoundReason
