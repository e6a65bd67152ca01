/*
 * Declares a registry that adds and fetches CriterionFactory objects by name.
 */
package com.mivotro.vbroker.CosNamingExt;

public interface CriterionManagerOperations 
{
    CriterionFactory get_criterion(java.lang.String name);
    void add_criterion(java.lang.String name, com.mivotro.vbroker.CosNamingExt.CriterionFactory factory);
}
