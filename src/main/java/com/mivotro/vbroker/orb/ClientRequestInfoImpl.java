/*
 * What the client request interceptors see of one outgoing request, and the running of them at
 * its interception points. The transport makes one per attempt, calls startRequest before it
 * sends the request (it sends the service contexts that answers with it) and, when the attempt
 * ends, one of replyReceived, exceptionReceived or otherReceived. The ending points run, last
 * first, on the interceptors whose send_request completed; an exception an interceptor raises
 * there changes what the rest see.
 */
package com.mivotro.vbroker.orb;

import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.IOP.ProfileValue;
import com.mivotro.vbroker.interceptor.VBIClientRequestInfo;

import java.util.Vector;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.Policy;
import org.omg.CORBA.SystemException;
import org.omg.IOP.ServiceContext;
import org.omg.IOP.TAG_INTERNET_IOP;
import org.omg.IOP.TaggedComponent;
import org.omg.IOP.TaggedProfile;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.ForwardRequest;
import org.omg.PortableInterceptor.SUCCESSFUL;
import org.omg.PortableInterceptor.TRANSPORT_RETRY;

public class ClientRequestInfoImpl extends RequestInfoImpl implements VBIClientRequestInfo {
    private ClientRequestInterceptor[] _interceptors;
    private org.omg.CORBA.Object _target;
    private org.omg.CORBA.Object _effectiveTarget;
    private IORValue _ior;

    /**
     * effectiveIor is the reference the request goes to (the target's own one, or the one it was
     * forwarded to); null means the target's.
     */
    public ClientRequestInfoImpl(ORB orb, org.omg.CORBA.Object target, IORValue effectiveIor, String operation,
                                 boolean responseExpected, int requestId) {
        super(orb, requestId, operation, responseExpected);
        _interceptors = (ClientRequestInterceptor[]) orb._clientInterceptors.toArray(new ClientRequestInterceptor[0]);
        _target = target;
        IORValue own = null;
        try {
            own = target == null ? null : orb.objectToIor(target);
        } catch (BAD_PARAM e) {
            own = null;
        }
        _ior = effectiveIor == null ? own : effectiveIor;
        if (_ior == own)
            _effectiveTarget = target;
    }

    /**
     * True when the ORB has client interceptors; the transport skips everything else otherwise.
     */
    public static boolean active(ORB orb) {
        return !orb._clientInterceptors.isEmpty();
    }

    // interception points

    /**
     * The send_request point: runs send_request on each interceptor in order and answers the
     * service contexts they added, to be sent with the request. When one raises ForwardRequest,
     * receive_other runs on those already run and a ForwardRequest is thrown; when one raises a
     * SystemException, receive_exception runs on those already run and it is thrown (either may be
     * changed by those interceptors).
     */
    public com.mivotro.vbroker.IOP.ServiceContext[] startRequest() throws ForwardRequest {
        while (_started < _interceptors.length) {
            try {
                _interceptors[_started].send_request(this);
            } catch (ForwardRequest e) {
                forwarded(e.forward);
                raise(unwind(OTHER), e);
            } catch (SystemException e) {
                failed(e, null);
                raise(unwind(EXCEPTION), e);
            }
            _started++;
        }
        return toWire(_requestContexts);
    }

    /**
     * A reply with status NO_EXCEPTION: receive_reply, last interceptor first. A SystemException
     * an interceptor raises is thrown after receive_exception on the rest; should one of those
     * forward, reply_status() answers LOCATION_FORWARD and forward_reference() the new target.
     */
    public void replyReceived(com.mivotro.vbroker.IOP.ServiceContext[] replyContexts) {
        _replyContexts = fromWire(replyContexts);
        _replyStatus = SUCCESSFUL.value;
        Exception outcome = unwind(REPLY);
        if (outcome instanceof SystemException)
            throw (SystemException) outcome;
    }

    /**
     * A reply with a user exception (ex null, exceptionId its repository id) or a system
     * exception ex: receive_exception, last interceptor first. Answers the system exception to
     * throw (ex, or the one an interceptor raised instead), or null to throw the user exception
     * received; throws ForwardRequest when an interceptor forwards.
     */
    public SystemException exceptionReceived(com.mivotro.vbroker.IOP.ServiceContext[] replyContexts, SystemException ex,
                                             String exceptionId) throws ForwardRequest {
        _replyContexts = fromWire(replyContexts);
        failed(ex, exceptionId);
        Exception outcome = unwind(EXCEPTION);
        if (outcome instanceof ForwardRequest)
            throw (ForwardRequest) outcome;
        return outcome == null ? ex : (SystemException) outcome;
    }

    /**
     * A reply with LOCATION_FORWARD to forward, a oneway's completion (forward null, no response
     * expected) or a retry (forward null, response expected): receive_other, last interceptor
     * first. Throws what an interceptor raises instead (ForwardRequest to another target, or a
     * SystemException).
     */
    public void otherReceived(com.mivotro.vbroker.IOP.ServiceContext[] replyContexts, org.omg.CORBA.Object forward)
            throws ForwardRequest {
        _replyContexts = fromWire(replyContexts);
        if (forward != null)
            forwarded(forward);
        else
            _replyStatus = _responseExpected ? TRANSPORT_RETRY.value : SUCCESSFUL.value;
        raise(unwind(OTHER), null);
    }

    void endingPoint(int index, int point) throws ForwardRequest {
        if (point == REPLY)
            _interceptors[index].receive_reply(this);
        else if (point == EXCEPTION)
            _interceptors[index].receive_exception(this);
        else
            _interceptors[index].receive_other(this);
    }

    // ClientRequestInfo

    public org.omg.CORBA.Object target() {
        return _target;
    }

    public org.omg.CORBA.Object effective_target() {
        if (_effectiveTarget == null && _ior != null)
            _effectiveTarget = _orb.iorToObject(_ior);
        return _effectiveTarget;
    }

    public TaggedProfile effective_profile() {
        ProfileValue profile = profile();
        if (profile == null)
            return null;
        com.mivotro.vbroker.IOP.TaggedProfile p = profile.toTaggedProfile();
        return new TaggedProfile(p.tag, p.profile_data);
    }

    public Any received_exception() {
        return _exception != null ? exceptionAny(_orb, _exception) : _orb.create_any();
    }

    public String received_exception_id() {
        return _exceptionId;
    }

    public TaggedComponent get_effective_component(int id) {
        return get_effective_components(id)[0];
    }

    public TaggedComponent[] get_effective_components(int id) {
        ProfileValue profile = profile();
        Vector found = new Vector();
        if (profile instanceof ProfileBodyValue) {
            ComponentValue[] components = ((ProfileBodyValue) profile).components;
            for (int i = 0; components != null && i < components.length; i++) {
                if (components[i].tag() == id) {
                    com.mivotro.vbroker.IOP.TaggedComponent c = components[i].toTaggedComponent();
                    found.addElement(new TaggedComponent(c.tag, c.component_data));
                }
            }
        }
        if (found.isEmpty())
            throw new BAD_PARAM("No component with tag " + id + " in the effective profile", 28, CompletionStatus.COMPLETED_NO);
        return (TaggedComponent[]) found.toArray(new TaggedComponent[found.size()]);
    }

    public Policy get_request_policy(int type) {
        throw unavailable();
    }

    public void add_request_service_context(ServiceContext context, boolean replace) {
        add(_requestContexts, context, replace);
    }

    /**
     * The effective profile: the first IIOP profile of the effective reference, else its first.
     */
    private ProfileValue profile() {
        if (_ior == null || _ior.profiles == null || _ior.profiles.length == 0)
            return null;
        for (int i = 0; i < _ior.profiles.length; i++)
            if (_ior.profiles[i].tag() == TAG_INTERNET_IOP.value)
                return _ior.profiles[i];
        return _ior.profiles[0];
    }
}
