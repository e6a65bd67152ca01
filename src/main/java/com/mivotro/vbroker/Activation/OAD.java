/*
 * IDL interface Activation::OAD: the activation daemon, which registers implementations and
 * starts and finds their servers.
 */
package com.mivotro.vbroker.Activation;

public interface OAD extends OADOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity {
}
