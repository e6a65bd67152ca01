/*
 * IDL interface CosNamingExt::ExtendedNamingContextFactory: the naming service's factory object.
 */
package com.mivotro.vbroker.CosNamingExt;

public interface ExtendedNamingContextFactory extends ExtendedNamingContextFactoryOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
} // interface ExtendedNamingContextFactory
