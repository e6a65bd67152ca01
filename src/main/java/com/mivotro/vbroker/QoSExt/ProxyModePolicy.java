/*
 * ProxyModePolicy (IDL local interface, policy type 1447645971): how the firewall proxy forwards
 * a client's requests; mode 1 asks for a pass-through connection.
 */
package com.mivotro.vbroker.QoSExt;

public interface ProxyModePolicy extends org.omg.CORBA.Policy, org.omg.CORBA.portable.IDLEntity {
    short proxy_mode();
}
