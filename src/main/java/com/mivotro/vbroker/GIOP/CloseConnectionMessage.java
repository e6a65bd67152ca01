/*
 * A GIOP message without a body: CloseConnection, MessageError or CancelRequest (which carries only
 * a request id).
 */
package com.mivotro.vbroker.GIOP;

import com.mivotro.vbroker.orb.ORB;

public class CloseConnectionMessage extends Message {
    public CloseConnectionMessage(ORB orb, int type, short version) {
        super(orb, type, version);
    }

    CloseConnectionMessage(ORB orb, int type, short version, byte flags, InputStream in) {
        super(orb, type, version, flags, in);
    }
}
