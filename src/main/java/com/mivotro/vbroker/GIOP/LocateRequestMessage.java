/*
 * A GIOP LocateRequest: asks whether the server has the object of a key. It is sent and
 * answered like a request without an operation.
 */
package com.mivotro.vbroker.GIOP;

import com.mivotro.vbroker.IOP.ServiceContext;
import com.mivotro.vbroker.interceptor.Closure;
import com.mivotro.vbroker.orb.ORB;

public class LocateRequestMessage extends FragmentableMessage implements com.mivotro.vbroker.ProtocolEngine.RequestMessage {
    private byte[] _objectKey;
    private Closure _closure;

    public LocateRequestMessage(ORB orb, short version, int requestId, byte[] objectKey) {
        super(orb, LocateRequest, version, requestId);
        _objectKey = objectKey;
        _out.write_ulong(requestId);
        if (version >= 0x0102)
            writeKeyAddress(objectKey);
        else
            org.omg.CORBA.OctetSequenceHelper.write(_out, objectKey);
    }

    LocateRequestMessage(ORB orb, short version, byte flags, InputStream in) {
        super(orb, LocateRequest, version, flags, in);
    }

    public void readRestOfHeader() {
        _objectKey = _version >= 0x0102 ? readTargetAddress() : org.omg.CORBA.OctetSequenceHelper.read(_in);
    }

    public byte[] objectKey() {
        return _objectKey;
    }

    public String operation() {
        return null;
    }

    public ServiceContext[] serviceContexts() {
        return new ServiceContext[0];
    }

    public boolean localRequest() {
        return false;
    }

    public boolean replyExpected() {
        return true;
    }

    public boolean responseExpected() {
        return true;
    }

    public Closure closure() {
        return _closure;
    }

    public void closure(Closure closure) {
        _closure = closure;
    }
}
