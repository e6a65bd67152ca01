/*
 * A message that carries a request id and may come in fragments (Request, Reply, LocateRequest,
 * LocateReply). Of a received message only the request id is read at first (GIOP 1.2 puts it
 * right after the GIOP header); readRestOfHeader reads the rest once all fragments are in.
 */
package com.mivotro.vbroker.GIOP;

import com.mivotro.vbroker.ProtocolEngine.Connection;
import com.mivotro.vbroker.orb.ORB;

public abstract class FragmentableMessage extends Message {
    protected int _requestId;

    protected FragmentableMessage(ORB orb, int type, short version, int requestId) {
        super(orb, type, version);
        _requestId = requestId;
    }

    protected FragmentableMessage(ORB orb, int type, short version, byte flags, InputStream in) {
        super(orb, type, version, flags, in);
        if (version >= 0x0102 || type == LocateRequest || type == LocateReply)
            _requestId = in.read_ulong();
    }

    public int requestId() {
        return _requestId;
    }

    public abstract void readRestOfHeader();

    protected void send(Connection connection, long timeout) {
        _out.writeFragmented(connection, _requestId, timeout);
    }

    /**
     * Reads a TargetAddress (GIOP 1.2) and gives the object key it names.
     */
    protected byte[] readTargetAddress() {
        return readTarget().extractObjectKey();
    }

    protected TargetAddress readTarget() {
        TargetAddress target = new TargetAddress();
        target._orb = _orb;
        short kind = _in.read_short();
        if (kind == 0) {
            target.object_key(org.omg.CORBA.OctetSequenceHelper.read(_in));
        } else if (kind == 1) {
            target.profile(com.mivotro.vbroker.IOP.TaggedProfileHelper.read(_in));
        } else {
            int index = _in.read_ulong();
            target.ior(new IORAddressingInfo(index, com.mivotro.vbroker.IOP.IORHelper.read(_in)));
        }
        return target;
    }

    protected void writeKeyAddress(byte[] key) {
        _out.write_short((short) 0);
        org.omg.CORBA.OctetSequenceHelper.write(_out, key);
    }
}
