/*
 * SecurityPolicy (IDL local interface, policy type 1447645970): the security level a client
 * wants for a reference; level 1 asks for a protected transport.
 */
package com.mivotro.vbroker.QoSExt;

public interface SecurityPolicy extends org.omg.CORBA.Policy, org.omg.CORBA.portable.IDLEntity {
    short security_level();
}
