/*
 * Starts HIOP (GIOP tunnelled over HTTP) in the ORB's protocol engine: the factory of the HIOP
 * component, the "hiop" client engine and the "HIOP" listener.
 */
package com.mivotro.vbroker.HIOP;

import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.ComponentValueFactory;
import com.mivotro.vbroker.IOP.EntityRegistry;
import com.mivotro.vbroker.IOP.TaggedComponent;
import com.mivotro.vbroker.ProtocolEngine.EngineManager;
import com.mivotro.vbroker.ProtocolEngine.ListenerFactory;
import com.mivotro.vbroker.ProtocolEngine.ServerConnectionManager;
import com.mivotro.vbroker.interceptor.ServiceLoader;
import com.mivotro.vbroker.orb.ORB;

public class Init implements ServiceLoader {
    public void init(org.omg.CORBA.ORB corbaOrb) {
        final ORB orb = (ORB) corbaOrb;
        final EntityRegistry registry = orb.getEntityRegistry();
        registry.registerComponentFactory(ComponentImpl.TAG, new ComponentValueFactory() {
            public ComponentValue create(TaggedComponent component) {
                return new ComponentImpl(orb, registry, component);
            }
        });
        EngineManager manager = orb.protocolManager();
        manager.addCE("hiop", new Bidder(orb, manager));
        manager.addListener("HIOP", new ListenerFactory() {
            public com.mivotro.vbroker.ProtocolEngine.Listener create(ServerConnectionManager scm, String propertyPrefix, String type) {
                return new Listener(orb, scm, propertyPrefix);
            }
        });
    }
}
