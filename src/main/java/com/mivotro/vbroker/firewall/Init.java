/*
 * Starts the firewall support in the ORB: the factory of the firewall component (tag 23), the
 * "proxy" client engine (Bidder) with the factories of its ProxyPolicy, ProxyModePolicy and the policy 1447645957 its bid sets, and the POA life cycle interceptor that adds the firewall paths of each server engine to the IOR
 * template of every new POA, run from the ORB's IOR creation interceptors.
 */
package com.mivotro.vbroker.firewall;

import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.ComponentValueFactory;
import com.mivotro.vbroker.IOP.EntityRegistry;
import com.mivotro.vbroker.IOP.IORValueHolder;
import com.mivotro.vbroker.IOP.TaggedComponent;
import com.mivotro.vbroker.PortableServerExt.IORCreationInterceptor;
import com.mivotro.vbroker.QoSExt.ProxyModePolicy;
import com.mivotro.vbroker.QoSExt.ProxyPolicy;
import com.mivotro.vbroker.interceptor.IORInterceptorManager;
import com.mivotro.vbroker.interceptor.InterceptorManagerControl;
import com.mivotro.vbroker.interceptor.ServiceLoader;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.poa.POAImpl;

import org.omg.CORBA.Any;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyListHolder;
import org.omg.PortableInterceptor.PolicyFactory;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAPackage.InvalidPolicy;

public class Init implements ServiceLoader {
    public void init(org.omg.CORBA.ORB corbaOrb) {
        final ORB orb = (ORB) corbaOrb;
        final EntityRegistry registry = orb.getEntityRegistry();
        registry.registerComponentFactory(23, new ComponentValueFactory() {
            public ComponentValue create(TaggedComponent component) {
                return new ComponentImpl(orb, registry, component);
            }
        });

        orb.registerPolicyFactory(1447645969, new ProxyPolicyFactory());
        orb.registerPolicyFactory(1447645957, new ClientPolicyFactory());
        orb.registerPolicyFactory(1447645971, new ProxyPolicyFactory());
        orb.protocolManager().addCE(Bidder.transport, new Bidder(orb, orb.protocolManager()));

        final InterceptorManagerControl control = orb.interceptorManager();
        final FirewallLifeCycleInterceptor lifeCycle = new FirewallLifeCycleInterceptor(orb);
        ((IORInterceptorManager) control.get_manager("IORCreation")).add(new IORCreationInterceptor() {
            public void create(POA poa, IORValueHolder ior) {
                try {
                    lifeCycle.create(poa, new PolicyListHolder(((POAImpl) poa).the_policies()), ior, control);
                } catch (InvalidPolicy e) {
                    throw new INTERNAL(e.toString());
                }
            }
        });
    }

    static class ProxyPolicyFactory extends LocalObject implements PolicyFactory {
        public Policy create_policy(int type, Any value) {
            return new ProxyPolicyImpl(type, value.extract_short());
        }
    }

    /** The policy the proxy bid sets on its gatekeeper reference, made without its boolean value. */
    static class ClientPolicyFactory extends LocalObject implements PolicyFactory {
        public Policy create_policy(int type, Any value) {
            return new com.mivotro.vbroker.poa.PolicyImpl(new String[0], type);
        }
    }

    /**
     * As a ProxyPolicy (1447645969), whether a reference's requests must go through the firewall
     * proxy (1) or not (0); as a ProxyModePolicy (1447645971), whether the proxy passes them
     * through (1) or forwards them (0).
     */
    static class ProxyPolicyImpl extends com.mivotro.vbroker.poa.PolicyImpl implements ProxyPolicy, ProxyModePolicy {
        private short _mode;

        ProxyPolicyImpl(int type, short mode) {
            super(new String[0], type);
            _mode = mode;
        }

        public short proxy_mode() {
            return _mode;
        }
    }
}
