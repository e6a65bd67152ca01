/*
 * A GIOP Request: request id, response flags, the target's object key, the operation and the
 * service contexts, then the arguments in the body. Versions 1.0 to 1.2 are read; requests are
 * written in the version of the connector's profile, in 1.2 to any kind of target address.
 */
package com.mivotro.vbroker.GIOP;

import com.mivotro.vbroker.IOP.ServiceContext;
import com.mivotro.vbroker.IOP.ServiceContextListHelper;
import com.mivotro.vbroker.interceptor.Closure;
import com.mivotro.vbroker.orb.ORB;

public class RequestMessage extends FragmentableMessage implements com.mivotro.vbroker.ProtocolEngine.RequestMessage {
    private byte _responseFlags;
    private byte[] _objectKey;
    private TargetAddress _target;
    private String _operation;
    private ServiceContext[] _serviceContexts;
    private Closure _closure;

    /**
     * A GIOP 1.2 request to send, addressed by target; responseFlags is 3 for a two-way request
     * and 0 for a oneway.
     */
    public RequestMessage(ORB orb, boolean local, short version, int requestId, String operation, byte responseFlags,
                          ServiceContext[] serviceContexts, TargetAddress target) {
        super(orb, Request, version, requestId);
        init(local, responseFlags, operation, serviceContexts);
        _target = target;
        target._orb = orb;
        _objectKey = target.extractObjectKey();
        _out.write_ulong(requestId);
        _out.write_octet(responseFlags);
        _out.write_octet((byte) 0);
        _out.write_octet((byte) 0);
        _out.write_octet((byte) 0);
        _out.write_short(target._discriminator());
        if (target._discriminator() == 0) {
            org.omg.CORBA.OctetSequenceHelper.write(_out, _objectKey);
        } else if (target._discriminator() == 1) {
            com.mivotro.vbroker.IOP.TaggedProfileHelper.write(_out, target.profile());
        } else {
            _out.write_ulong(target.ior().selected_profile_index);
            com.mivotro.vbroker.IOP.IORHelper.write(_out, target.ior().ior);
        }
        _out.write_string(operation);
        ServiceContextListHelper.write(_out, _serviceContexts);
        startBody();
        _out.message(this);
    }

    /**
     * A GIOP 1.0 or 1.1 request to send to the object key.
     */
    public RequestMessage(ORB orb, boolean local, short version, int requestId, String operation,
                          boolean responseExpected, ServiceContext[] serviceContexts, byte[] objectKey, byte[] principal) {
        super(orb, Request, version, requestId);
        init(local, (byte) (responseExpected ? 3 : 0), operation, serviceContexts);
        _objectKey = objectKey;
        ServiceContextListHelper.write(_out, _serviceContexts);
        _out.write_ulong(requestId);
        _out.write_boolean(responseExpected);
        if (version == 0x0101) {
            _out.write_octet((byte) 0);
            _out.write_octet((byte) 0);
            _out.write_octet((byte) 0);
        }
        org.omg.CORBA.OctetSequenceHelper.write(_out, objectKey);
        _out.write_string(operation);
        org.omg.CORBA.OctetSequenceHelper.write(_out, principal);
        startBody();
        _out.message(this);
    }

    private void init(boolean local, byte responseFlags, String operation, ServiceContext[] serviceContexts) {
        _responseFlags = responseFlags;
        _operation = operation;
        _serviceContexts = serviceContexts == null ? new ServiceContext[0] : serviceContexts;
    }

    RequestMessage(ORB orb, short version, byte flags, InputStream in) {
        super(orb, Request, version, flags, in);
    }

    public void readRestOfHeader() {
        if (_version >= 0x0102) {
            _responseFlags = _in.read_octet();
            _in.read_octet();
            _in.read_octet();
            _in.read_octet();
            _target = readTarget();
            _objectKey = _target.extractObjectKey();
            _operation = _in.read_string();
            _serviceContexts = ServiceContextListHelper.read(_in);
            if (_in.offset() < _in.length())
                _in.offset((_in.offset() + 7) & ~7);
        } else {
            _serviceContexts = ServiceContextListHelper.read(_in);
            _requestId = _in.read_ulong();
            _responseFlags = (byte) (_in.read_boolean() ? 3 : 0);
            if (_version == 0x0101) {
                _in.read_octet();
                _in.read_octet();
                _in.read_octet();
            }
            _objectKey = org.omg.CORBA.OctetSequenceHelper.read(_in);
            _operation = _in.read_string();
            org.omg.CORBA.OctetSequenceHelper.read(_in);
        }
        _in.message(this);
    }

    /**
     * The target address of a GIOP 1.2 request, read from the wire or sent; null otherwise.
     */
    public TargetAddress target() {
        return _target;
    }

    public byte[] objectKey() {
        return _objectKey;
    }

    public String operation() {
        return _operation;
    }

    public ServiceContext[] serviceContexts() {
        return _serviceContexts;
    }

    public boolean localRequest() {
        return false;
    }

    public boolean replyExpected() {
        return (_responseFlags & 3) == 3;
    }

    public boolean responseExpected() {
        return (_responseFlags & 1) != 0;
    }

    public Closure closure() {
        return _closure;
    }

    public void closure(Closure closure) {
        _closure = closure;
    }
}
