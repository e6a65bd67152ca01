/*
 * The tunnel policy (type 1447645968) a client sets on its references, made by Factory for
 * ORB.create_policy from a short: mode 1 puts the HIOPS bids first.
 */
package com.borland.security.hiops;

import com.mivotro.vbroker.QoSExt.TunnelPolicy;

import org.omg.CORBA.Any;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.Policy;
import org.omg.PortableInterceptor.PolicyFactory;

class TunnelPolicyImpl extends com.mivotro.vbroker.poa.PolicyImpl implements TunnelPolicy {
    private short _mode;

    TunnelPolicyImpl(short mode) {
        super(new String[0], 1447645968);
        _mode = mode;
    }

    public short tunnel_mode() {
        return _mode;
    }

    static class Factory extends LocalObject implements PolicyFactory {
        public Policy create_policy(int type, Any value) {
            return new TunnelPolicyImpl(value.extract_short());
        }
    }
}
