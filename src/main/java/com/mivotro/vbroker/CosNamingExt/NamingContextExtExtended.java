/*
 * IDL interface CosNamingExt::NamingContextExtExtended: a NamingContextExt that also knows clusters.
 */
package com.mivotro.vbroker.CosNamingExt;

public interface NamingContextExtExtended extends NamingContextExtExtendedOperations, org.omg.CosNaming.NamingContextExt
{
} // interface NamingContextExtExtended
