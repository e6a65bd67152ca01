/*
 * Serves the requests a server sends back over a HIOP connection this client opened
 * (bidirectional HIOP): the IIOP server adapter over the GIOP connection's transport.
 */
package com.mivotro.vbroker.HIOP;

import com.mivotro.vbroker.GIOP.GiopConnection;
import com.mivotro.vbroker.IIOP.ServerProtocolAdapter;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnection;
import com.mivotro.vbroker.ProtocolEngine.ServerConnectionManager;
import com.mivotro.vbroker.orb.ORB;

public class HiopProtocolAdapter extends ServerProtocolAdapter {
    public HiopProtocolAdapter(ORB orb, ProtocolConnection connection, ServerConnectionManager scm) {
        super(orb, ((GiopConnection) connection).getConnection(), scm);
    }
}
