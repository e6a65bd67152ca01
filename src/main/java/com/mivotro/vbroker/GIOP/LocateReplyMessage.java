/*
 * A GIOP LocateReply: UNKNOWN_OBJECT (0), OBJECT_HERE (1) or OBJECT_FORWARD (2, an IOR follows).
 */
package com.mivotro.vbroker.GIOP;

import com.mivotro.vbroker.orb.ORB;

public class LocateReplyMessage extends FragmentableMessage implements com.mivotro.vbroker.ProtocolEngine.ReplyMessage {
    private int _locateStatus;

    public LocateReplyMessage(ORB orb, short version, int requestId, int locateStatus) {
        super(orb, LocateReply, version, requestId);
        _locateStatus = locateStatus;
        _out.write_ulong(requestId);
        _out.write_ulong(locateStatus);
        startBody();
    }

    LocateReplyMessage(ORB orb, short version, byte flags, InputStream in) {
        super(orb, LocateReply, version, flags, in);
    }

    public void readRestOfHeader() {
        _locateStatus = _in.read_ulong();
        _in.reply(this);
    }

    public com.mivotro.vbroker.IOP.ServiceContext[] getServiceContexts() {
        return new com.mivotro.vbroker.IOP.ServiceContext[0];
    }

    public int getReplyStatus() {
        return _locateStatus;
    }
}
