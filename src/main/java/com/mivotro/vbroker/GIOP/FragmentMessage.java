/*
 * A GIOP Fragment: more of the message of its request id (GIOP 1.2), after a 16-byte header.
 */
package com.mivotro.vbroker.GIOP;

import com.mivotro.vbroker.orb.ORB;

public class FragmentMessage extends Message {
    private int _requestId;

    FragmentMessage(ORB orb, short version, byte flags, InputStream in) {
        super(orb, Fragment, version, flags, in);
        if (version >= 0x0102)
            _requestId = in.read_ulong();
    }

    public int requestId() {
        return _requestId;
    }
}
