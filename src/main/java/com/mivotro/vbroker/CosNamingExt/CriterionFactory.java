/*
 * Makes the Criterion of one cluster. A local object, never sent.
 */
package com.mivotro.vbroker.CosNamingExt;

public interface CriterionFactory
{
    Criterion create(Cluster cluster);
}
