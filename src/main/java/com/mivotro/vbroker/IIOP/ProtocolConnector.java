/*
 * The GIOP connector over IIOP: it speaks the GIOP version of the IIOP profile it was bid for,
 * at most 1.2.
 */
package com.mivotro.vbroker.IIOP;

import com.mivotro.vbroker.GIOP.Version;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.ProtocolEngine.ClientConnectionManager;
import com.mivotro.vbroker.ProtocolEngine.ManagedClientEngineBid;
import com.mivotro.vbroker.orb.ORB;

public class ProtocolConnector extends com.mivotro.vbroker.GIOP.ProtocolConnector {
    public ProtocolConnector(ORB orb, ClientConnectionManager manager, ManagedClientEngineBid bid, IORValue ior,
                             ProfileBodyValue profile, int profileIndex, long timeout) {
        super(orb, manager, bid, ior, profile, profileIndex, timeout);
        if (profile.version != null && profile.version.major == 1 && profile.version.minor < 2)
            _version = new Version((byte) 1, profile.version.minor);
    }
}
