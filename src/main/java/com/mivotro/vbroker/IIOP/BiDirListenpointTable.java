/*
 * The client engines by transport, for connections that requests may also come back on; per
 * transport also the listen points the server engines publish for such connections, the converter
 * between those listen points and the transport's BiDir service context, the factory of the
 * transport's client bids and that of the adapters serving requests that come back.
 */
package com.mivotro.vbroker.IIOP;

import com.mivotro.vbroker.IOP.ServiceContext;
import com.mivotro.vbroker.ProtocolEngine.ClientConnectionManager;
import com.mivotro.vbroker.ProtocolEngine.ClientEngine;
import com.mivotro.vbroker.ProtocolEngine.ClientEngineBidFactory;
import com.mivotro.vbroker.ProtocolEngine.ProtocolAdapterFactory;
import com.mivotro.vbroker.ProtocolEngine.ServerConnectionManager;
import java.util.Hashtable;
import java.util.Vector;

public class BiDirListenpointTable {
    private Hashtable _engines = new Hashtable();
    private Hashtable _endPoints = new Hashtable();
    private Hashtable _converters = new Hashtable();
    private Hashtable _bidFactories = new Hashtable();
    private Hashtable _adapterFactories = new Hashtable();

    /**
     * Turns a transport's listen points into its BiDir service context and back.
     */
    public interface ListenPointConverter {
        ServiceContext convert(ProfileBodyValue[] profiles);
        ProfileBodyValue[] convert(ServiceContext context);
    }

    public void clientEngine(String transport, ClientEngine engine, ClientConnectionManager manager) {
        _engines.put(transport, engine);
    }

    /**
     * Adds the listen point a listener of the server connection manager publishes.
     */
    public synchronized void updateEndPoints(String transport, ServerConnectionManager scm, ProfileBodyValue profile) {
        Vector points = (Vector) _endPoints.get(transport);
        if (points == null)
            _endPoints.put(transport, points = new Vector());
        points.addElement(profile);
    }

    public void registerConverter(String transport, ListenPointConverter converter) {
        _converters.put(transport, converter);
    }

    public void registerFactory(String transport, ClientEngineBidFactory factory) {
        _bidFactories.put(transport, factory);
    }

    public void registerFactory(String transport, ProtocolAdapterFactory factory) {
        _adapterFactories.put(transport, factory);
    }
}
