package com.mivotro.vbroker.extension;

/**
 * Interface definition: Activator
 * 
 *  Activator objects are implemented by clients of the activation service, and interact with
 *  the activation service during object lifecycles, retrieve the object implementation.
 */
public interface Activator extends org.omg.CORBA.portable.IDLEntity
{
  /**
   *  Called by the Activation Service as an activation request invoked from
   *  the client of Activation Service.
   */
  public org.omg.CORBA.Object activate(com.mivotro.vbroker.extension.ImplementationDef impl_def);

  /**
   *  Called by the Activation Service as an deactivation request invoked from
   *  the client of Activation Service.
   */
  public void deactivate(org.omg.CORBA.Object obj, com.mivotro.vbroker.extension.ImplementationDef impl_def);
}
