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

import org.omg.CORBA.Any;
import org.omg.CORBA.Policy;
import org.omg.CORBA.SystemException;
import org.omg.IOP.ServiceContext;
import org.omg.PortableInterceptor.ForwardRequest;
import org.omg.PortableInterceptor.InvalidSlot;
import org.omg.PortableInterceptor.SUCCESSFUL;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

public class ServerRequestInfoImpl extends RequestInfoImpl implements VBIServerRequestInfo {
    private ServerRequestInterceptor[] _interceptors;
    private byte[] _objectKey;
    private byte[] _objectId;
    private byte[] _adapterId;
    private String[] _interfaceIds = new String[0];
    private com.mivotro.vbroker.poa.POAImpl _poa;

    public ServerRequestInfoImpl(ORB orb, int requestId, String operation, boolean responseExpected,
                                 com.mivotro.vbroker.IOP.ServiceContext[] requestContexts, byte[] objectKey) {
        super(orb, requestId, operation, responseExpected);
        _interceptors = (ServerRequestInterceptor[]) orb._serverInterceptors.toArray(new ServerRequestInterceptor[0]);
        _requestContexts = fromWire(requestContexts);
        _objectKey = objectKey;
    }

    /**
     * True when the ORB has server interceptors; the transport skips everything else otherwise.
     */
    public static boolean active(ORB orb) {
        return !orb._serverInterceptors.isEmpty() || com.mivotro.vbroker.poa.POAImpl.hasInterceptedPOAs();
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
        _poa = com.mivotro.vbroker.poa.POAImpl.forAdapterId(_orb, adapterId);
        if (_poa != null && _poa.serverInterceptors().length > 0) {
            ServerRequestInterceptor[] own = _poa.serverInterceptors();
            ServerRequestInterceptor[] all = new ServerRequestInterceptor[_interceptors.length + own.length];
            System.arraycopy(_interceptors, 0, all, 0, _interceptors.length);
            System.arraycopy(own, 0, all, _interceptors.length, own.length);
            _interceptors = all;
        }
        while (_started < _interceptors.length) {
            try {
                _interceptors[_started].receive_request_service_contexts(this);
            } catch (ForwardRequest e) {
                forwarded(e.forward);
                raise(unwind(OTHER), e);
            } catch (SystemException e) {
                failed(e, null);
                raise(unwind(EXCEPTION), e);
            }
            _started++;
        }
        for (int i = 0; i < _interceptors.length; i++) {
            try {
                _interceptors[i].receive_request(this);
            } catch (ForwardRequest e) {
                forwarded(e.forward);
                raise(unwind(OTHER), e);
            } catch (SystemException e) {
                failed(e, null);
                raise(unwind(EXCEPTION), e);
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
        raise(unwind(EXCEPTION), null);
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
        return toWire(_replyContexts);
    }

    void endingPoint(int index, int point) throws ForwardRequest {
        if (point == REPLY)
            _interceptors[index].send_reply(this);
        else if (point == EXCEPTION)
            _interceptors[index].send_exception(this);
        else
            _interceptors[index].send_other(this);
    }

    // ServerRequestInfo

    public Any sending_exception() {
        if (_exception == null)
            throw unavailable();
        return exceptionAny(_orb, _exception);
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
        Policy policy = _poa != null ? _poa.effectivePolicy(type) : null;
        if (policy == null)
            throw new org.omg.CORBA.INV_POLICY("No policy of type " + type + " on the POA", 2, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        return policy;
    }

    public void set_slot(int id, Any data) throws InvalidSlot {
        get_slot(id);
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
        add(_replyContexts, context, replace);
    }
}
