/*
 * The GIOP connector over IIOP: it speaks the GIOP version of the IIOP profile it was bid for,
 * at most 1.2. Where the target's bidirectional policy is BOTH, the connection also carries the
 * requests the peer sends back (bidirectional GIOP).
 */
package com.mivotro.vbroker.IIOP;

import com.mivotro.vbroker.GIOP.Version;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.ProtocolEngine.ClientConnectionManager;
import com.mivotro.vbroker.ProtocolEngine.ManagedClientEngineBid;
import com.mivotro.vbroker.orb.ORB;

import org.omg.BiDirPolicy.BIDIRECTIONAL_POLICY_TYPE;
import org.omg.BiDirPolicy.BOTH;
import org.omg.BiDirPolicy.BidirectionalPolicyHelper;

public class ProtocolConnector extends com.mivotro.vbroker.GIOP.ProtocolConnector {
    public ProtocolConnector(ORB orb, ClientConnectionManager manager, ManagedClientEngineBid bid, IORValue ior,
                             ProfileBodyValue profile, int profileIndex, long timeout) {
        super(orb, manager, bid, ior, profile, profileIndex, timeout);
        if (profile.version != null && profile.version.major == 1 && profile.version.minor < 2)
            _version = new Version((byte) 1, profile.version.minor);
    }

    /**
     * Takes the connection; under the bidirectional policy BOTH its requests from the peer are
     * served too, by the first connection manager of the ORB's first server engine.
     */
    public void reconnect(long timeout) {
        super.reconnect(timeout);
        if (!(_connection instanceof ProtocolConnection) || _bid.target() == null
            || BidirectionalPolicyHelper.narrow(_bid.target()._get_policy(BIDIRECTIONAL_POLICY_TYPE.value)).value() != BOTH.value)
            return;
        ProtocolConnection connection = (ProtocolConnection) _connection;
        synchronized (connection) {
            if (connection.BiDirEnabled())
                return;
            connection.enableBiDir();
        }
        _orb.listenpointTable().serve(_bid.transport(), connection, _orb.protocolManager().serverEngines()[0].scms()[0]);
    }
}
