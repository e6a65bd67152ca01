/*
 * What the request interceptors of either side see of one request, and the unwinding of the
 * interceptors whose starting point completed when the request ends: last first, an exception
 * one raises changes what the rest see. Also the helpers both sides share.
 */
package com.mivotro.vbroker.orb;

import java.util.Vector;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_INV_ORDER;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.NO_RESOURCES;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.Dynamic.Parameter;
import org.omg.IOP.ServiceContext;
import org.omg.PortableInterceptor.ForwardRequest;
import org.omg.PortableInterceptor.InvalidSlot;
import org.omg.PortableInterceptor.LOCATION_FORWARD;
import org.omg.PortableInterceptor.SUCCESSFUL;
import org.omg.PortableInterceptor.SYSTEM_EXCEPTION;
import org.omg.PortableInterceptor.USER_EXCEPTION;

abstract class RequestInfoImpl extends org.omg.CORBA.LocalObject {
    static final int REPLY = 0;
    static final int EXCEPTION = 1;
    static final int OTHER = 2;

    protected ORB _orb;
    protected int _started;
    protected int _requestId;
    protected String _operation;
    protected boolean _responseExpected;
    protected Vector _requestContexts = new Vector();
    protected Vector _replyContexts = new Vector();
    protected short _replyStatus = SUCCESSFUL.value;
    protected org.omg.CORBA.Object _forward;
    protected SystemException _exception;
    protected String _exceptionId;
    protected Any[] _slots;

    RequestInfoImpl(ORB orb, int requestId, String operation, boolean responseExpected) {
        _orb = orb;
        _requestId = requestId;
        _operation = operation;
        _responseExpected = responseExpected;
        _slots = new Any[orb._slots];
    }

    /**
     * Runs the ending point (REPLY, EXCEPTION or OTHER) on the index-th interceptor.
     */
    abstract void endingPoint(int index, int point) throws ForwardRequest;

    /**
     * Runs point on the interceptors still on the flow stack, last first. What one raises
     * becomes what the rest see: a SystemException takes them to the exception point, a
     * ForwardRequest to the other point. Answers the last one raised, or null.
     */
    Exception unwind(int point) {
        Exception outcome = null;
        while (_started > 0) {
            try {
                endingPoint(--_started, point);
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

    void forwarded(org.omg.CORBA.Object forward) {
        _replyStatus = LOCATION_FORWARD.value;
        _forward = forward;
        _exception = null;
        _exceptionId = null;
    }

    void failed(SystemException ex, String exceptionId) {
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
        if (id < 0 || id >= _slots.length)
            throw new InvalidSlot("Slot " + id);
        if (_slots[id] == null)
            _slots[id] = _orb.create_any();
        return _slots[id];
    }

    public ServiceContext get_request_service_context(int id) {
        return find(_requestContexts, id);
    }

    public ServiceContext get_reply_service_context(int id) {
        return find(_replyContexts, id);
    }

    public boolean is_local() {
        return false;
    }

    // helpers

    static NO_RESOURCES unavailable() {
        return new NO_RESOURCES("Not available for this request", 1, CompletionStatus.COMPLETED_NO);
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
