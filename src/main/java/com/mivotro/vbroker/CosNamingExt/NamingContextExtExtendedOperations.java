/*
 * Extends the standard NamingContextExt operations with two cluster-aware calls, each taking a
 * full NameComponent sequence and declaring the usual three naming exceptions.
 */
package com.mivotro.vbroker.CosNamingExt;

public interface NamingContextExtExtendedOperations
    extends org.omg.CosNaming.NamingContextExtOperations
{
    /**
     * Returns a boolean and also hands back an object reference through the ObjectHolder out
     * parameter.
     */
    boolean is_ncluster_type(org.omg.CosNaming.NameComponent[] n, org.omg.CORBA.ObjectHolder obj)
        throws org.omg.CosNaming.NamingContextPackage.NotFound,
               org.omg.CosNaming.NamingContextPackage.CannotProceed,
               org.omg.CosNaming.NamingContextPackage.InvalidName;
    void unbind_from_cluster(org.omg.CosNaming.NameComponent[] n, org.omg.CORBA.Object obj)
        throws org.omg.CosNaming.NamingContextPackage.NotFound,
               org.omg.CosNaming.NamingContextPackage.CannotProceed,
               org.omg.CosNaming.NamingContextPackage.InvalidName;
}
