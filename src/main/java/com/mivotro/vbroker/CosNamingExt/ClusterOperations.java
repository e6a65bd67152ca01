/*
 * Declares the operations on one cluster of object bindings, modelled on the naming context calls.
 * Each name argument here is a single NameComponent rather than a multi-part name. A cluster can
 * be listed, destroyed, marked suspect per entry, and asked to select one bound object.
 */
package com.mivotro.vbroker.CosNamingExt;

public interface ClusterOperations
{
    void markSuspect(org.omg.CosNaming.NameComponent objcomponent);
    void list(int limit, org.omg.CosNaming.BindingListHolder bl, org.omg.CosNaming.BindingIteratorHolder bi);
    void destroy()
	throws org.omg.CosNaming.NamingContextPackage.NotEmpty;
    void unbind(org.omg.CosNaming.NameComponent n)
	throws org.omg.CosNaming.NamingContextPackage.NotFound,
               org.omg.CosNaming.NamingContextPackage.CannotProceed,
               org.omg.CosNaming.NamingContextPackage.InvalidName;
    org.omg.CORBA.Object resolve(org.omg.CosNaming.NameComponent objcomponent)
	throws org.omg.CosNaming.NamingContextPackage.NotFound,
               org.omg.CosNaming.NamingContextPackage.CannotProceed,
               org.omg.CosNaming.NamingContextPackage.InvalidName;
    void rebind(org.omg.CosNaming.NameComponent n,
		org.omg.CORBA.Object obj)
	throws org.omg.CosNaming.NamingContextPackage.CannotProceed,
               org.omg.CosNaming.NamingContextPackage.InvalidName;
    /**
     * Unlike rebind, bind declares AlreadyBound for a name that is already in use.
     */
    void bind(org.omg.CosNaming.NameComponent n,
	      org.omg.CORBA.Object obj)
	throws org.omg.CosNaming.NamingContextPackage.CannotProceed,
               org.omg.CosNaming.NamingContextPackage.InvalidName,
               org.omg.CosNaming.NamingContextPackage.AlreadyBound;
    /**
     * Declares Empty as its only checked exception, for a cluster with nothing to select.
     */
    org.omg.CORBA.Object select() throws Empty;
}
