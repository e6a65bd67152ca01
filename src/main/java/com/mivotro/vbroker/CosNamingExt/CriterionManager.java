/*
 * The criterion factories of a naming service by name. A local object, never sent.
 */
package com.mivotro.vbroker.CosNamingExt;

public interface CriterionManager extends CriterionManagerOperations
{
}
