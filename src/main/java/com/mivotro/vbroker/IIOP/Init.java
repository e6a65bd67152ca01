/*
 * Starts IIOP in the ORB's protocol engine: the "iiop" client engine (Bidder, with the Pool
 * connection manager unless vbroker.ce.iiop.ccm.type names another), the "IIOP" listener, and
 * the adapter that serves requests coming back over a connection this side opened.
 */
package com.mivotro.vbroker.IIOP;

import com.mivotro.vbroker.ProtocolEngine.EngineManager;
import com.mivotro.vbroker.ProtocolEngine.ListenerFactory;
import com.mivotro.vbroker.ProtocolEngine.ProtocolAdapter;
import com.mivotro.vbroker.ProtocolEngine.ProtocolAdapterFactory;
import com.mivotro.vbroker.ProtocolEngine.ServerConnectionManager;
import com.mivotro.vbroker.interceptor.ServiceLoader;
import com.mivotro.vbroker.orb.ORB;

public class Init implements ServiceLoader {
    public void init(org.omg.CORBA.ORB corbaOrb) {
        final ORB orb = (ORB) corbaOrb;
        orb.getPropertyManager().addProperty("vbroker.ce.iiop.ccm.type", "Pool");
        EngineManager manager = orb.protocolManager();
        manager.addCE("iiop", new Bidder(orb, manager));
        manager.addListener("IIOP", new ListenerFactory() {
            public com.mivotro.vbroker.ProtocolEngine.Listener create(ServerConnectionManager scm, String propertyPrefix, String type) {
                return new Listener(orb, scm, propertyPrefix);
            }
        });
        orb.listenpointTable().registerFactory("iiop", new ProtocolAdapterFactory() {
            public ProtocolAdapter create(com.mivotro.vbroker.ProtocolEngine.ProtocolConnection connection, ServerConnectionManager scm) {
                return new ClientProtocolAdapter(orb, connection, scm);
            }
        });
    }
}
