/*
 * TunnelPolicy (IDL local interface, policy type 1447645968): how a client wants its requests
 * tunnelled; mode 1 puts the HIOPS bids first.
 */
package com.mivotro.vbroker.QoSExt;

public interface TunnelPolicy extends org.omg.CORBA.Policy, org.omg.CORBA.portable.IDLEntity {
    short tunnel_mode();
}
