/*
 * What the client request interceptors see of one outgoing request, and the running of them at
 * its interception points. The transport makes one per attempt, calls startRequest before it
 * sends the request (it sends the service contexts that answers with it) and, when the attempt
 * ends, one of replyReceived, exceptionReceived or otherReceived. The ending points run, last
 * first, on the interceptors whose send_request completed; an exception an interceptor raises
 * there changes what the rest see. Also holds the helpers ServerRequestInfoImpl shares.
 */
package com.mivotro.vbroker.orb;

import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.IOP.ProfileValue;
import com.mivotro.vbroker.interceptor.VBIClientRequestInfo;

import java.util.Vector;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_INV_ORDER;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.NO_RESOURCES;
import org.omg.CORBA.Policy;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.Dynamic.Parameter;
import org.omg.IOP.ServiceContext;
import org.omg.IOP.TaggedComponent;
import org.omg.IOP.TaggedProfile;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.ForwardRequest;
import org.omg.PortableInterceptor.InvalidSlot;
import org.omg.PortableInterceptor.LOCATION_FORWARD;
import org.omg.PortableInterceptor.SUCCESSFUL;
import org.omg.PortableInterceptor.SYSTEM_EXCEPTION;
import org.omg.PortableInterceptor.TRANSPORT_RETRY;
import org.omg.PortableInterceptor.USER_EXCEPTION;

public class ClientRequestInfoImpl extends org.omg.CORBA.LocalObject implements VBIClientRequestInfo {
    private static final int REPLY = 0;
    private static final int EXCEPTION = 1;
    private static final int OTHER = 2;

    private ORB _orb;
    private ClientRequestInterceptor[] _interceptors;
    private int _started;
    private org.omg.CORBA.Object _target;
    private org.omg.CORBA.Object _effectiveTarget;
    private IORValue _ior;
    private String _operation;
    private boolean _responseExpected;
    private int _requestId;
    private Vector _requestContexts = new Vector();
    private Vector _replyContexts = new Vector();
    private short _replyStatus = SUCCESSFUL.value;
    private org.omg.CORBA.Object _forward;
    private SystemException _exception;
    private String _exceptionId;
    private Any[] _slots;

    /**
     * effectiveIor is the reference the request goes to (the target's own one, or the one it was
     * forwarded to); null means the target's.
     */
    public ClientRequestInfoImpl(ORB orb, org.omg.CORBA.Object target, IORValue effectiveIor, String operation,
                                 boolean responseExpected, int requestId) {
        _orb = orb;
        _interceptors = (ClientRequestInterceptor[]) orb._clientInterceptors.toArray(new ClientRequestInterceptor[0]);
        _target = target;
        _operation = operation;
        _responseExpected = responseExpected;
        _requestId = requestId;
        _slots = new Any[orb._slots];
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

    /**
     * Runs point on the interceptors still on the flow stack, last first. What one raises
     * becomes what the rest see: a SystemException takes them to receive_exception, a
     * ForwardRequest to receive_other. Answers the last one raised, or null.
     */
    private Exception unwind(int point) {
        Exception outcome = null;
        while (_started > 0) {
            ClientRequestInterceptor interceptor = _interceptors[--_started];
            try {
                if (point == REPLY)
                    interceptor.receive_reply(this);
                else if (point == EXCEPTION)
                    interceptor.receive_exception(this);
                else
                    interceptor.receive_other(this);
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
        _exceptionId = ex != null ? exceptionId(ex) : exceptionId;
    }

    /**
     * Throws outcome, or else original, when either is a ForwardRequest or SystemException.
     */
    static void raise(Exception outcome, Exception original) throws ForwardRequest {
        Exception e = outcome != null ? outcome : original;
        if (e instanceof ForwardRequest)
            throw (ForwardRequest) e;
        if (e instanceof SystemException)
            throw (SystemException) e;
    }

    // RequestInfo

    public int request_id() {
        return _requestId;
    }

    public String operation() {
        return _operation;
    }

    public Parameter[] arguments() {
        throw unavailable();
    }

    public TypeCode[] exceptions() {
        throw unavailable();
    }

    public String[] contexts() {
        throw unavailable();
    }

    public String[] operation_context() {
        throw unavailable();
    }

    public Any result() {
        throw unavailable();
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
        return slot(_orb, _slots, id);
    }

    public ServiceContext get_request_service_context(int id) {
        return find(_requestContexts, id);
    }

    public ServiceContext get_reply_service_context(int id) {
        return find(_replyContexts, id);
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

    public boolean is_local() {
        return false;
    }

    /**
     * The effective profile: the first IIOP profile of the effective reference, else its first.
     */
    private ProfileValue profile() {
        if (_ior == null || _ior.profiles == null || _ior.profiles.length == 0)
            return null;
        for (int i = 0; i < _ior.profiles.length; i++)
            if (_ior.profiles[i].tag() == 0)
                return _ior.profiles[i];
        return _ior.profiles[0];
    }

    // shared with ServerRequestInfoImpl

    static NO_RESOURCES unavailable() {
        return new NO_RESOURCES("Not available for this request", 1, CompletionStatus.COMPLETED_NO);
    }

    static Any slot(ORB orb, Any[] slots, int id) throws InvalidSlot {
        if (id < 0 || id >= slots.length)
            throw new InvalidSlot("Slot " + id);
        if (slots[id] == null)
            slots[id] = orb.create_any();
        return slots[id];
    }

    static ServiceContext find(Vector contexts, int id) {
        for (int i = 0; i < contexts.size(); i++)
            if (((ServiceContext) contexts.elementAt(i)).context_id == id)
                return (ServiceContext) contexts.elementAt(i);
        throw new BAD_PARAM("No service context with id " + id, 26, CompletionStatus.COMPLETED_NO);
    }

    static void add(Vector contexts, ServiceContext context, boolean replace) {
        for (int i = 0; i < contexts.size(); i++) {
            if (((ServiceContext) contexts.elementAt(i)).context_id == context.context_id) {
                if (!replace)
                    throw new BAD_INV_ORDER("Service context " + context.context_id + " is there already", 15, CompletionStatus.COMPLETED_NO);
                contexts.setElementAt(context, i);
                return;
            }
        }
        contexts.addElement(context);
    }

    static Vector fromWire(com.mivotro.vbroker.IOP.ServiceContext[] contexts) {
        Vector result = new Vector();
        for (int i = 0; contexts != null && i < contexts.length; i++)
            result.addElement(new ServiceContext(contexts[i].context_id, contexts[i].context_data));
        return result;
    }

    static com.mivotro.vbroker.IOP.ServiceContext[] toWire(Vector contexts) {
        com.mivotro.vbroker.IOP.ServiceContext[] result = new com.mivotro.vbroker.IOP.ServiceContext[contexts.size()];
        for (int i = 0; i < result.length; i++) {
            ServiceContext context = (ServiceContext) contexts.elementAt(i);
            result[i] = new com.mivotro.vbroker.IOP.ServiceContext(context.context_id, context.context_data);
        }
        return result;
    }

    /**
     * The repository id of a system exception: that of the standard exception it is or extends.
     */
    static String exceptionId(SystemException ex) {
        Class cl = ex.getClass();
        while (cl.getSuperclass() != SystemException.class && !cl.getName().startsWith("org.omg.CORBA."))
            cl = cl.getSuperclass();
        String name = cl.getName();
        return "IDL:omg.org/CORBA/" + name.substring(name.lastIndexOf('.') + 1) + ":1.0";
    }

    /**
     * An Any holding a system exception: its id, minor code and completion status.
     */
    static Any exceptionAny(ORB orb, SystemException ex) {
        String id = exceptionId(ex);
        String name = id.substring(id.lastIndexOf('/') + 1, id.lastIndexOf(':'));
        TypeCode completion = orb.create_enum_tc("IDL:omg.org/CORBA/CompletionStatus:1.0", "CompletionStatus",
                new String[] { "COMPLETED_YES", "COMPLETED_NO", "COMPLETED_MAYBE" });
        TypeCode type = orb.create_exception_tc(id, name, new StructMember[] {
                new StructMember("minor", orb.get_primitive_tc(TCKind.tk_ulong), null),
                new StructMember("completed", completion, null) });
        org.omg.CORBA.portable.OutputStream out = orb.create_output_stream();
        out.write_string(id);
        out.write_ulong(ex.minor);
        out.write_ulong(ex.completed == null ? CompletionStatus._COMPLETED_MAYBE : ex.completed.value());
        Any any = orb.create_any();
        any.read_value(out.create_input_stream(), type);
        return any;
    }
}
