/*
 * What the server request interceptors see of one incoming request, and the running of them at
 * its interception points. The transport makes one per request, calls requestReceived once it
 * knows the target, and then, when it replies, one of replySending, exceptionSending or
 * otherSending; each answers the service contexts to send with the reply (also at
 * replyContexts(), for when an interceptor made it throw). The sending points run, last first,
 * on the interceptors whose receive_request_service_contexts completed; an exception an
 * interceptor raises there changes what the rest see.
 */
package com.mivotro.vbroker.orb;

import com.mivotro.vbroker.interceptor.VBIServerRequestInfo;

import java.util.Vector;

import org.omg.CORBA.Any;
import org.omg.CORBA.Policy;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TypeCode;
import org.omg.Dynamic.Parameter;
import org.omg.IOP.ServiceContext;
import org.omg.PortableInterceptor.ForwardRequest;
import org.omg.PortableInterceptor.InvalidSlot;
import org.omg.PortableInterceptor.LOCATION_FORWARD;
import org.omg.PortableInterceptor.SUCCESSFUL;
import org.omg.PortableInterceptor.SYSTEM_EXCEPTION;
import org.omg.PortableInterceptor.ServerRequestInterceptor;
import org.omg.PortableInterceptor.USER_EXCEPTION;

public class ServerRequestInfoImpl extends org.omg.CORBA.LocalObject implements VBIServerRequestInfo {
    private static final int REPLY = 0;
    private static final int EXCEPTION = 1;
    private static final int OTHER = 2;

    private ORB _orb;
    private ServerRequestInterceptor[] _interceptors;
    private int _started;
    private int _requestId;
    private String _operation;
    private boolean _responseExpected;
    private Vector _requestContexts;
    private Vector _replyContexts = new Vector();
    private byte[] _objectKey;
    private byte[] _objectId;
    private byte[] _adapterId;
    private String[] _interfaceIds = new String[0];
    private short _replyStatus = SUCCESSFUL.value;
    private org.omg.CORBA.Object _forward;
    private SystemException _exception;
    private String _exceptionId;
    private Any[] _slots;

    public ServerRequestInfoImpl(ORB orb, int requestId, String operation, boolean responseExpected,
                                 com.mivotro.vbroker.IOP.ServiceContext[] requestContexts, byte[] objectKey) {
        _orb = orb;
        _interceptors = (ServerRequestInterceptor[]) orb._serverInterceptors.toArray(new ServerRequestInterceptor[0]);
        _requestId = requestId;
        _operation = operation;
        _responseExpected = responseExpected;
        _requestContexts = ClientRequestInfoImpl.fromWire(requestContexts);
        _objectKey = objectKey;
        _slots = new Any[orb._slots];
    }

    /**
     * True when the ORB has server interceptors; the transport skips everything else otherwise.
     */
    public static boolean active(ORB orb) {
        return !orb._serverInterceptors.isEmpty();
    }

    // interception points

    /**
     * receive_request_service_contexts, then receive_request, on each interceptor in order, for
     * the object objectId of the adapter adapterId whose servant has the interfaces interfaceIds
     * (most derived first). A ForwardRequest or SystemException an interceptor raises is thrown
     * after send_other or send_exception ran on those on the flow stack (who may change it);
     * reply with it and replyContexts().
     */
    public void requestReceived(byte[] objectId, byte[] adapterId, String[] interfaceIds) throws ForwardRequest {
        _objectId = objectId;
        _adapterId = adapterId;
        if (interfaceIds != null)
            _interfaceIds = interfaceIds;
        while (_started < _interceptors.length) {
            try {
                _interceptors[_started].receive_request_service_contexts(this);
            } catch (ForwardRequest e) {
                forwarded(e.forward);
                ClientRequestInfoImpl.raise(unwind(OTHER), e);
            } catch (SystemException e) {
                failed(e, null);
                ClientRequestInfoImpl.raise(unwind(EXCEPTION), e);
            }
            _started++;
        }
        for (int i = 0; i < _interceptors.length; i++) {
            try {
                _interceptors[i].receive_request(this);
            } catch (ForwardRequest e) {
                forwarded(e.forward);
                ClientRequestInfoImpl.raise(unwind(OTHER), e);
            } catch (SystemException e) {
                failed(e, null);
                ClientRequestInfoImpl.raise(unwind(EXCEPTION), e);
            }
        }
    }

    /**
     * A reply with status NO_EXCEPTION: send_reply, last interceptor first; answers the service
     * contexts to send with it. A SystemException an interceptor raises is thrown after
     * send_exception on the rest; should one of those forward, reply_status() answers
     * LOCATION_FORWARD and forward_reference() the new target.
     */
    public com.mivotro.vbroker.IOP.ServiceContext[] replySending() {
        _replyStatus = SUCCESSFUL.value;
        Exception outcome = unwind(REPLY);
        if (outcome instanceof SystemException)
            throw (SystemException) outcome;
        return replyContexts();
    }

    /**
     * A reply with the system exception ex, or (ex null) the user exception of repository id
     * exceptionId: send_exception, last interceptor first; answers the service contexts to send
     * with it. Throws the SystemException or ForwardRequest an interceptor raises instead.
     */
    public com.mivotro.vbroker.IOP.ServiceContext[] exceptionSending(SystemException ex, String exceptionId)
            throws ForwardRequest {
        failed(ex, exceptionId);
        ClientRequestInfoImpl.raise(unwind(EXCEPTION), null);
        return replyContexts();
    }

    /**
     * A reply with LOCATION_FORWARD to forward: send_other, last interceptor first; answers the
     * service contexts to send with it. The reply goes to forward_reference(), which an
     * interceptor may have changed; a SystemException one raises instead is thrown.
     */
    public com.mivotro.vbroker.IOP.ServiceContext[] otherSending(org.omg.CORBA.Object forward) {
        forwarded(forward);
        Exception outcome = unwind(OTHER);
        if (outcome instanceof SystemException)
            throw (SystemException) outcome;
        return replyContexts();
    }

    /**
     * The service contexts interceptors added to the reply so far.
     */
    public com.mivotro.vbroker.IOP.ServiceContext[] replyContexts() {
        return ClientRequestInfoImpl.toWire(_replyContexts);
    }

    /**
     * Runs point on the interceptors still on the flow stack, last first. What one raises
     * becomes what the rest see: a SystemException takes them to send_exception, a
     * ForwardRequest to send_other. Answers the last one raised, or null.
     */
    private Exception unwind(int point) {
        Exception outcome = null;
        while (_started > 0) {
            ServerRequestInterceptor interceptor = _interceptors[--_started];
            try {
                if (point == REPLY)
                    interceptor.send_reply(this);
                else if (point == EXCEPTION)
                    interceptor.send_exception(this);
                else
                    interceptor.send_other(this);
            } catch (ForwardRequest e) {
                forwarded(e.forward);
                outcome = e;
                point = OTHER;
            } catch (SystemException e) {
                failed(e, null);
                outcome = e;
                point = EXCEPTION;
            }
        }
        return outcome;
    }

    private void forwarded(org.omg.CORBA.Object forward) {
        _replyStatus = LOCATION_FORWARD.value;
        _forward = forward;
        _exception = null;
        _exceptionId = null;
    }

    private void failed(SystemException ex, String exceptionId) {
        _replyStatus = ex != null ? SYSTEM_EXCEPTION.value : USER_EXCEPTION.value;
        _exception = ex;
        _exceptionId = ex != null ? ClientRequestInfoImpl.exceptionId(ex) : exceptionId;
    }

    // RequestInfo

    public int request_id() {
        return _requestId;
    }

    public String operation() {
        return _operation;
    }

    public Parameter[] arguments() {
        throw ClientRequestInfoImpl.unavailable();
    }

    public TypeCode[] exceptions() {
        throw ClientRequestInfoImpl.unavailable();
    }

    public String[] contexts() {
        throw ClientRequestInfoImpl.unavailable();
    }

    public String[] operation_context() {
        throw ClientRequestInfoImpl.unavailable();
    }

    public Any result() {
        throw ClientRequestInfoImpl.unavailable();
    }

    public boolean response_expected() {
        return _responseExpected;
    }

    public short sync_scope() {
        return _responseExpected ? org.omg.Messaging.SYNC_WITH_TARGET.value : org.omg.Messaging.SYNC_WITH_TRANSPORT.value;
    }

    public short reply_status() {
        return _replyStatus;
    }

    public org.omg.CORBA.Object forward_reference() {
        return _forward;
    }

    public Any get_slot(int id) throws InvalidSlot {
        return ClientRequestInfoImpl.slot(_orb, _slots, id);
    }

    public ServiceContext get_request_service_context(int id) {
        return ClientRequestInfoImpl.find(_requestContexts, id);
    }

    public ServiceContext get_reply_service_context(int id) {
        return ClientRequestInfoImpl.find(_replyContexts, id);
    }

    // ServerRequestInfo

    public Any sending_exception() {
        if (_exception == null)
            throw ClientRequestInfoImpl.unavailable();
        return ClientRequestInfoImpl.exceptionAny(_orb, _exception);
    }

    /**
     * The object id given to requestReceived, or before it the object key.
     */
    public byte[] object_id() {
        return _objectId != null ? _objectId : _objectKey;
    }

    public byte[] adapter_id() {
        return _adapterId != null ? _adapterId : new byte[0];
    }

    public String server_id() {
        return _orb.getPropertyManager().getString("org.omg.CORBA.ServerId", "");
    }

    public String orb_id() {
        return _orb.getPropertyManager().getString("org.omg.CORBA.ORBId", "");
    }

    public String[] adapter_name() {
        return new String[0];
    }

    public String target_most_derived_interface() {
        return _interfaceIds.length > 0 ? _interfaceIds[0] : "";
    }

    public Policy get_server_policy(int type) {
        throw ClientRequestInfoImpl.unavailable();
    }

    public void set_slot(int id, Any data) throws InvalidSlot {
        ClientRequestInfoImpl.slot(_orb, _slots, id);
        _slots[id] = data;
    }

    public boolean target_is_a(String id) {
        if ("IDL:omg.org/CORBA/Object:1.0".equals(id))
            return true;
        for (int i = 0; i < _interfaceIds.length; i++)
            if (_interfaceIds[i].equals(id))
                return true;
        return false;
    }

    public void add_reply_service_context(ServiceContext context, boolean replace) {
        ClientRequestInfoImpl.add(_replyContexts, context, replace);
    }

    public boolean is_local() {
        return false;
    }
}
