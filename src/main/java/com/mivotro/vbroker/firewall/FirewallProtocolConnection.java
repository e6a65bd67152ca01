/*
 * A client connection made through a TCP firewall mechanism: an IIOP connection to the firewall's
 * host and port, which carries GIOP to the server behind it.
 */
package com.mivotro.vbroker.firewall;

import com.mivotro.vbroker.IIOP.Connection;
import com.mivotro.vbroker.IIOP.ProtocolConnection;
import com.mivotro.vbroker.ProtocolEngine.ClientConnectionManager;
import com.mivotro.vbroker.orb.ORB;

public class FirewallProtocolConnection extends ProtocolConnection {
    public FirewallProtocolConnection(ORB orb, Connection connection, ClientConnectionManager manager, TcpBid bid) {
        super(orb, connection, manager, bid);
    }
}
