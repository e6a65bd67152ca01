/*
 * The delegate of a reference: the IOR it stands for and its codebase. Its requests go through
 * a connector that the ORB's protocol engine picks from the client engines' bids for the IOR;
 * a LOCATION_FORWARD reply makes it send them to the forward reference, DII requests are
 * RequestImpls over the same path, and is_a of other types and non_existent ask the object.
 */
package com.mivotro.vbroker.orb;

import com.mivotro.vbroker.IOP.IOR;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.IOP.ServiceContext;
import com.mivotro.vbroker.interceptor.Closure;
import com.mivotro.vbroker.interceptor.InterceptorManagerControlImpl;

import java.util.Vector;

import org.omg.CORBA.Context;
import org.omg.CORBA.ContextList;
import org.omg.CORBA.ExceptionList;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TRANSIENT;
import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.Request;

public class DelegateImpl extends com.mivotro.vbroker.CORBA.portable.Delegate {
    private ORB _orb;
    private IORValue _ior;
    private String _codebase;
    private IORValue _forward;
    private com.mivotro.vbroker.GIOP.ProtocolConnector _connector;
    private boolean _retried;
    private com.mivotro.vbroker.qos.PolicyHelper _policyHelper;
    private boolean _invokedRemotely;

    public DelegateImpl(ORB orb, IORValue ior) {
        _orb = orb;
        _ior = ior;
    }

    public IORValue ior_value(org.omg.CORBA.Object self) {
        return _ior;
    }

    public IOR ior(org.omg.CORBA.Object self) {
        return _ior.toIOR();
    }

    public void set_codebase(String codebase) {
        _codebase = codebase;
    }

    public org.omg.CORBA.ORB orb(org.omg.CORBA.Object self) {
        return _orb;
    }

    public org.omg.CORBA.Object duplicate(org.omg.CORBA.Object self) {
        return self;
    }

    public void release(org.omg.CORBA.Object self) {
    }

    public boolean is_a(org.omg.CORBA.Object self, String repositoryId) {
        if (repositoryId.equals(_ior.type_id) || repositoryId.equals("IDL:omg.org/CORBA/Object:1.0"))
            return true;
        String[] ids = ((org.omg.CORBA.portable.ObjectImpl) self)._ids();
        for (int i = 0; i < ids.length; i++)
            if (repositoryId.equals(ids[i]))
                return true;
        return builtin(self, "_is_a", repositoryId);
    }

    public boolean non_existent(org.omg.CORBA.Object self) {
        try {
            return builtin(self, "_non_existent", null);
        } catch (OBJECT_NOT_EXIST e) {
            return true;
        }
    }

    /**
     * A built-in operation with at most one string argument and a boolean result.
     */
    private boolean builtin(org.omg.CORBA.Object self, String operation, String argument) {
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = request(self, operation, true);
                if (argument != null)
                    out.write_string(argument);
                in = invoke(self, out);
                return in.read_boolean();
            } catch (RemarshalException e) {
                // again, to where the reply forwarded
            } catch (ApplicationException e) {
                throw new UNKNOWN("Unexpected user exception " + e.getId());
            } finally {
                releaseReply(self, in);
            }
        }
    }

    public boolean is_equivalent(org.omg.CORBA.Object self, org.omg.CORBA.Object other) {
        if (self == other)
            return true;
        if (!(other instanceof org.omg.CORBA.portable.ObjectImpl)
                || !(((org.omg.CORBA.portable.ObjectImpl) other)._get_delegate() instanceof DelegateImpl))
            return false;
        return _ior.equals(((DelegateImpl) ((org.omg.CORBA.portable.ObjectImpl) other)._get_delegate())._ior);
    }

    public int hash(org.omg.CORBA.Object self, int maximum) {
        return (_ior.hashCode() & 0x7fffffff) % (maximum + 1);
    }

    /**
     * The reference's own policy overrides.
     */
    public synchronized com.mivotro.vbroker.qos.PolicyHelper policyHelper() {
        if (_policyHelper == null)
            _policyHelper = new com.mivotro.vbroker.qos.PolicyHelper();
        return _policyHelper;
    }

    /**
     * A new reference to the same object with these policies as its own overrides.
     */
    public org.omg.CORBA.Object set_policy_override(org.omg.CORBA.Object self, org.omg.CORBA.Policy[] policies,
                                                    org.omg.CORBA.SetOverrideType setAdd) {
        org.omg.CORBA.Object copy = _orb.iorToObject(_ior);
        ((DelegateImpl) ((org.omg.CORBA.portable.ObjectImpl) copy)._get_delegate()).policyHelper().set_policy_overrides(policies, setAdd);
        return copy;
    }

    /**
     * The override of the type set on the reference, else on the thread, else on the ORB;
     * the bidirectional policy's default NORMAL; INV_POLICY for other types when none is set.
     */
    public org.omg.CORBA.Policy get_policy(org.omg.CORBA.Object self, int type) {
        org.omg.CORBA.Policy policy = _policyHelper == null ? null : _policyHelper.get_policy(type);
        String[] managers = { "PolicyCurrent", "ORBPolicyManager" };
        for (int i = 0; policy == null && i < managers.length; i++) {
            try {
                org.omg.CORBA.Policy[] found = ((org.omg.CORBA.PolicyManager) _orb.resolve_initial_references(managers[i]))
                    .get_policy_overrides(new int[] { type });
                if (found.length > 0)
                    policy = found[0];
            } catch (org.omg.CORBA.ORBPackage.InvalidName e) {
            }
        }
        if (policy == null && type == org.omg.BiDirPolicy.BIDIRECTIONAL_POLICY_TYPE.value)
            policy = new com.mivotro.vbroker.poa.PolicyImpl.BiDir(org.omg.BiDirPolicy.NORMAL.value);
        if (policy == null)
            throw new org.omg.CORBA.INV_POLICY("No policy of type " + type);
        return policy;
    }

    public org.omg.CORBA.Object get_interface_def(org.omg.CORBA.Object self) {
        throw new NO_IMPLEMENT("get_interface_def needs a request to the object");
    }

    public Request request(org.omg.CORBA.Object self, String operation) {
        return new RequestImpl((org.omg.CORBA.portable.ObjectImpl) self, null, operation, null, null, null, null);
    }

    public Request create_request(org.omg.CORBA.Object self, Context ctx, String operation,
                                  NVList args, NamedValue result) {
        return new RequestImpl((org.omg.CORBA.portable.ObjectImpl) self, ctx, operation, args, result, null, null);
    }

    public Request create_request(org.omg.CORBA.Object self, Context ctx, String operation,
                                  NVList args, NamedValue result, ExceptionList exceptions,
                                  ContextList contexts) {
        return new RequestImpl((org.omg.CORBA.portable.ObjectImpl) self, ctx, operation, args, result, exceptions, contexts);
    }

    /**
     * The connector to the object, or to where a reply forwarded it; made on first use, through
     * the bids of the ORB's client engines. When no connection can be made, the bind interceptors
     * may offer another IOR to try (not one tried already); requests then go there.
     */
    protected synchronized com.mivotro.vbroker.GIOP.ProtocolConnector connector(org.omg.CORBA.Object self) {
        IORValue ior = _forward != null ? _forward : _ior;
        InterceptorManagerControlImpl.BindManager binds = (InterceptorManagerControlImpl.BindManager) _orb.interceptorManager().get_manager("Bind");
        Closure[] closures = _connector == null ? binds.bind(ior, self) : null;
        Vector tried = new Vector();
        while (_connector == null) {
            try {
                _connector = (com.mivotro.vbroker.GIOP.ProtocolConnector) _orb.protocolManager().getConnector(self, ior, 0);
            } catch (SystemException e) {
                tried.addElement(ior);
                IORValue retry = binds.bind_failed(ior, self, closures);
                if (retry == null || tried.contains(retry))
                    throw e;
                ior = _forward = retry;
            }
        }
        return _connector;
    }

    /** The connector requests to the object go through (security and firewall code read its connection). */
    public com.mivotro.vbroker.ProtocolEngine.ProtocolConnector realConnector(org.omg.CORBA.Object self) {
        return connector(self);
    }

    /**
     * Whether the object is active in a POA of this ORB and its servant is called directly (not
     * after a stub found the servant without the operations it calls).
     */
    public boolean is_local(org.omg.CORBA.Object self) {
        return !_invokedRemotely && com.mivotro.vbroker.poa.POAImpl.localServant(_orb, _ior) != null;
    }

    /** The object's activation in this ORB's POAs (the firewall's stream swaps such objects for callbacks). */
    public com.mivotro.vbroker.poa.ActivationRecordHolder getARH() {
        org.omg.PortableServer.Servant servant = com.mivotro.vbroker.poa.POAImpl.localServant(_orb, _ior);
        return new com.mivotro.vbroker.poa.ActivationRecordHolder(servant == null ? null
            : new com.mivotro.vbroker.poa.ActivationRecordHolder.ActivationRecord(servant));
    }

    /**
     * The servant of the object when this ORB's POAs have it active (the stubs of local
     * interfaces call it directly), else null.
     */
    public org.omg.CORBA.portable.ServantObject servant_preinvoke(org.omg.CORBA.Object self, String operation, Class expectedType) {
        org.omg.PortableServer.Servant servant = com.mivotro.vbroker.poa.POAImpl.localServant(_orb, _ior);
        if (servant == null || !expectedType.isInstance(servant)) {
            _invokedRemotely = servant != null;
            return null;
        }
        org.omg.CORBA.portable.ServantObject result = new org.omg.CORBA.portable.ServantObject();
        result.servant = servant;
        return result;
    }

    /**
     * Starts a request: the client interceptors' send_request, then the GIOP request, whose
     * stream the stub marshals the arguments into.
     */
    public OutputStream request(org.omg.CORBA.Object self, String operation, boolean responseExpected) {
        while (true) {
            com.mivotro.vbroker.GIOP.ProtocolConnector connector = connector(self);
            int id = connector.getConnection().nextId();
            ClientRequestInfoImpl info = null;
            ServiceContext[] contexts = null;
            if (ClientRequestInfoImpl.active(_orb)) {
                info = new ClientRequestInfoImpl(_orb, self, _forward, operation, responseExpected, id);
                try {
                    contexts = info.startRequest();
                } catch (org.omg.PortableInterceptor.ForwardRequest e) {
                    forward(e.forward);
                    continue;
                }
            }
            com.mivotro.vbroker.GIOP.RequestMessage message = connector.request(operation, (byte) (responseExpected ? 3 : 0), contexts, id);
            Closure closure = new Closure();
            closure.object = info;
            message.closure(closure);
            message.messageWriter().connector(connector);
            return message.messageWriter();
        }
    }

    /**
     * Sends the request and reads its reply: the stream of the results, an ApplicationException
     * for a user exception, the system exception, or RemarshalException when the reply forwards
     * the object (the stub then makes the request again) or when a connection used before has
     * gone (it is tried once on a new one).
     */
    public InputStream invoke(org.omg.CORBA.Object self, OutputStream output) throws ApplicationException, RemarshalException {
        com.mivotro.vbroker.GIOP.RequestMessage message = (com.mivotro.vbroker.GIOP.RequestMessage) ((com.mivotro.vbroker.GIOP.OutputStream) output).message();
        com.mivotro.vbroker.GIOP.ProtocolConnector connector = (com.mivotro.vbroker.GIOP.ProtocolConnector) ((com.mivotro.vbroker.GIOP.OutputStream) output).connector();
        ClientRequestInfoImpl info = (ClientRequestInfoImpl) message.closure().object;
        com.mivotro.vbroker.GIOP.ReplyMessage reply;
        try {
            if (!message.responseExpected()) {
                connector.send_message(message, 0);
                if (info != null)
                    info.otherReceived(null, null);
                return null;
            }
            reply = (com.mivotro.vbroker.GIOP.ReplyMessage) connector.invoke(message, 0, 0);
            _retried = false;
        } catch (SystemException e) {
            synchronized (this) {
                if (_connector == connector)
                    _connector = null;
            }
            boolean retry = (e instanceof COMM_FAILURE || e instanceof TRANSIENT) && (_forward != null || !_retried);
            if (_forward != null)
                _forward = null;
            else
                _retried = retry;
            if (info != null && !retry)
                e = exceptionReceived(info, null, e, null);
            if (retry)
                throw new RemarshalException();
            throw e;
        } catch (org.omg.PortableInterceptor.ForwardRequest e) {
            forward(e.forward);
            throw new RemarshalException();
        } finally {
            message.release();
        }
        ServiceContext[] contexts = reply.getServiceContexts();
        InputStream in = reply.messageReader();
        switch (reply.getReplyStatus()) {
        case com.mivotro.vbroker.GIOP.ReplyMessage.NO_EXCEPTION:
            if (info != null)
                info.replyReceived(contexts);
            return in;
        case com.mivotro.vbroker.GIOP.ReplyMessage.USER_EXCEPTION:
            int start = ((CDRInputStream) in).offset();
            String id = in.read_string();
            ((CDRInputStream) in).offset(start);
            SystemException changed = info == null ? null : exceptionReceived(info, contexts, null, id);
            if (changed != null) {
                reply.release();
                throw changed;
            }
            throw new ApplicationException(id, in);
        case com.mivotro.vbroker.GIOP.ReplyMessage.SYSTEM_EXCEPTION:
            SystemException exception = com.mivotro.vbroker.GIOP.ReplyMessage.readSystemException(in);
            reply.release();
            SystemException raised = info == null ? exception : exceptionReceived(info, contexts, exception, null);
            // an interceptor that made the reply a TRANSIENT the server did not complete asks for the request again
            if (raised != exception && raised instanceof TRANSIENT && raised.completed == org.omg.CORBA.CompletionStatus.COMPLETED_NO)
                throw new RemarshalException();
            throw raised;
        case com.mivotro.vbroker.GIOP.ReplyMessage.LOCATION_FORWARD:
        case com.mivotro.vbroker.GIOP.ReplyMessage.LOCATION_FORWARD_PERM:
            org.omg.CORBA.Object target = in.read_Object();
            reply.release();
            if (info != null) {
                try {
                    info.otherReceived(contexts, target);
                } catch (org.omg.PortableInterceptor.ForwardRequest e) {
                    target = e.forward;
                }
            }
            forward(target);
            throw new RemarshalException();
        default:
            reply.release();
            throw new MARSHAL("Unexpected reply status " + reply.getReplyStatus());
        }
    }

    private SystemException exceptionReceived(ClientRequestInfoImpl info, ServiceContext[] contexts, SystemException e, String id)
        throws RemarshalException {
        try {
            return info.exceptionReceived(contexts, e, id);
        } catch (org.omg.PortableInterceptor.ForwardRequest f) {
            forward(f.forward);
            throw new RemarshalException();
        }
    }

    /**
     * Requests go to target from now on, until a connection to it fails.
     */
    private synchronized void forward(org.omg.CORBA.Object target) {
        _forward = _orb.objectToIor(target);
        _connector = null;
    }

    public void releaseReply(org.omg.CORBA.Object self, InputStream input) {
        if (input != null)
            ((CDRInputStream) input).destroy();
    }

    public String toString(org.omg.CORBA.Object self) {
        return self.getClass().getName() + "[" + _ior.type_id + "]";
    }

    public int hashCode(org.omg.CORBA.Object self) {
        return _ior.hashCode();
    }

    public boolean equals(org.omg.CORBA.Object self, java.lang.Object other) {
        return other instanceof org.omg.CORBA.Object && is_equivalent(self, (org.omg.CORBA.Object) other);
    }
}
