/*
 * The GIOP connector over HIOP: GIOP 1.2 messages, each request and its reply carried by one
 * HTTP exchange of the bid's URLConnection.
 */
package com.mivotro.vbroker.HIOP;

import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.ProtocolEngine.ClientConnectionManager;
import com.mivotro.vbroker.ProtocolEngine.ManagedClientEngineBid;
import com.mivotro.vbroker.orb.ORB;

public class HiopProtocolConnector extends com.mivotro.vbroker.GIOP.ProtocolConnector {
    public HiopProtocolConnector(ORB orb, ClientConnectionManager manager, ManagedClientEngineBid bid, IORValue ior,
                                 ProfileBodyValue profile, int profileIndex, long timeout) {
        super(orb, manager, bid, ior, profile, profileIndex, timeout);
    }
}
