/*
 * The stored side of one naming context or cluster: single-component operations on its
 * bindings. The servants (ContextImpl, ClusterImpl) walk compound names and hand each step here.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.CosNamingExt.ClusterNotFound;

import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.NotEmpty;
import org.omg.CosNaming.NamingContextPackage.NotFound;

abstract class NamingContextDelegate {
  public abstract String getOID();

  public abstract void bind(NameComponent n, org.omg.CORBA.Object obj) throws NotFound, CannotProceed, InvalidName, AlreadyBound;

  public abstract void rebind(NameComponent n, org.omg.CORBA.Object obj) throws NotFound, CannotProceed, InvalidName;

  public abstract void bind_context(NameComponent n, NamingContext nc, int context_index) throws NotFound, CannotProceed, InvalidName, AlreadyBound;

  public abstract void rebind_context(NameComponent n, NamingContext nc, int context_index) throws NotFound, CannotProceed, InvalidName;

  public abstract org.omg.CORBA.Object resolve(NameComponent n, int[] type, int[] context_index) throws NotFound, CannotProceed, InvalidName;

  public abstract org.omg.CORBA.Object resolveCluster(NameComponent n) throws ClusterNotFound, CannotProceed, InvalidName;

  public abstract void unbind(NameComponent n) throws NotFound, CannotProceed, InvalidName;

  public abstract void destroy() throws NotEmpty;

  // The first how_many bindings go into b1, the rest into b2.
  public abstract void list(int how_many, BindingListHolder b1, BindingListHolder b2);
}
