/*
 * A naming back end of user-defined functions: it gives the delegate of a stored context or
 * cluster by its object id.
 */
package com.mivotro.vbroker.naming;

import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.NotFound;

interface UDFFactory {
  NamingContextDelegate getEntry(byte[] ref) throws NotFound, CannotProceed;
}
