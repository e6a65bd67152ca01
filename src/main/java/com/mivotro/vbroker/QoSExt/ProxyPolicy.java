/*
 * ProxyPolicy (IDL local interface, policy type 1447645969): whether a client's requests must go
 * through the firewall proxy; mode 1 makes the proxy bids the only ones.
 */
package com.mivotro.vbroker.QoSExt;

public interface ProxyPolicy extends org.omg.CORBA.Policy, org.omg.CORBA.portable.IDLEntity {
    short proxy_mode();
}
