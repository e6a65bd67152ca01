/*
 * Where the engines register, per transport, what connections that requests may also come back on
 * would need: the client engine, the listen points the server engines publish, the converter
 * between those and the transport's BiDir service context, and the factories of bids and adapters.
 * No listen points are exported (GenericSCM.exportBiDir is false), so only the adapter
 * factories are kept: serve gives a connection this side opened to the adapter of its transport,
 * which serves the requests the peer sends back over it.
 */
package com.mivotro.vbroker.IIOP;

import com.mivotro.vbroker.IOP.ServiceContext;
import com.mivotro.vbroker.ProtocolEngine.ClientConnectionManager;
import com.mivotro.vbroker.ProtocolEngine.ClientEngine;
import com.mivotro.vbroker.ProtocolEngine.ClientEngineBidFactory;
import com.mivotro.vbroker.ProtocolEngine.ProtocolAdapterFactory;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnection;
import com.mivotro.vbroker.ProtocolEngine.ServerConnectionManager;

import java.util.Hashtable;

public class BiDirListenpointTable {
    private Hashtable _adapters = new Hashtable();

    /**
     * Turns a transport's listen points into its BiDir service context and back.
     */
    public interface ListenPointConverter {
        ServiceContext convert(ProfileBodyValue[] profiles);
        ProfileBodyValue[] convert(ServiceContext context);
    }

    public void clientEngine(String transport, ClientEngine engine, ClientConnectionManager manager) {
    }

    public void updateEndPoints(String transport, ServerConnectionManager scm, ProfileBodyValue profile) {
    }

    public void registerConverter(String transport, ListenPointConverter converter) {
    }

    public void registerFactory(String transport, ClientEngineBidFactory factory) {
    }

    public void registerFactory(String transport, ProtocolAdapterFactory factory) {
        _adapters.put(transport, factory);
    }

    /**
     * Hands the adapter of the connection's transport to scm, whose dispatcher reads the
     * connection from then on and serves the requests that come in on it.
     */
    public void serve(String transport, ProtocolConnection connection, ServerConnectionManager scm) {
        ProtocolAdapterFactory factory = (ProtocolAdapterFactory) _adapters.get(transport);
        if (factory != null)
            scm.addConnection(factory.create(connection, scm));
    }
}
