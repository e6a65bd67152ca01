/*
 * Where the engines register, per transport, what connections that requests may also come back on
 * would need: the client engine, the listen points the server engines publish, the converter
 * between those and the transport's BiDir service context, and the factories of bids and adapters.
 * This build offers no bidirectional GIOP (GenericSCM.exportBiDir is false), so nothing reads them
 * back and none is kept.
 */
package com.mivotro.vbroker.IIOP;

import com.mivotro.vbroker.IOP.ServiceContext;
import com.mivotro.vbroker.ProtocolEngine.ClientConnectionManager;
import com.mivotro.vbroker.ProtocolEngine.ClientEngine;
import com.mivotro.vbroker.ProtocolEngine.ClientEngineBidFactory;
import com.mivotro.vbroker.ProtocolEngine.ProtocolAdapterFactory;
import com.mivotro.vbroker.ProtocolEngine.ServerConnectionManager;

public class BiDirListenpointTable {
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
    }
}
