/*
 * A local policy object: its policy type and the repository ids it answers _is_a for. The nested
 * classes are the seven POA policies the create_*_policy methods of POAImpl make; each only holds
 * its value. BindSupportFactory makes the bind support policy (type 1447645953) for ORB.create_policy,
 * BiDirFactory the bidirectional policy (type 37).
 */
package com.mivotro.vbroker.poa;

import org.omg.CORBA.Policy;
import org.omg.PortableServer.ID_ASSIGNMENT_POLICY_ID;
import org.omg.PortableServer.ID_UNIQUENESS_POLICY_ID;
import org.omg.PortableServer.IMPLICIT_ACTIVATION_POLICY_ID;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.IdUniquenessPolicyValue;
import org.omg.PortableServer.ImplicitActivationPolicyValue;
import org.omg.PortableServer.LIFESPAN_POLICY_ID;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.REQUEST_PROCESSING_POLICY_ID;
import org.omg.PortableServer.RequestProcessingPolicyValue;
import org.omg.PortableServer.SERVANT_RETENTION_POLICY_ID;
import org.omg.PortableServer.ServantRetentionPolicyValue;
import org.omg.PortableServer.THREAD_POLICY_ID;
import org.omg.PortableServer.ThreadPolicyValue;

public class PolicyImpl extends org.omg.CORBA.LocalObject implements Policy {
    private String[] _ids;
    private int _type;

    public PolicyImpl(String[] ids, int type) {
        _ids = ids;
        _type = type;
    }

    public int policy_type() {
        return _type;
    }

    public Policy copy() {
        return this;
    }

    public void destroy() {
    }

    public boolean _is_a(String id) {
        for (int i = 0; i < _ids.length; i++)
            if (_ids[i].equals(id))
                return true;
        return id.equals("IDL:omg.org/CORBA/Policy:1.0") || id.equals("IDL:omg.org/CORBA/Object:1.0");
    }

    private static String[] ids(String name) {
        return new String[] { "IDL:omg.org/PortableServer/" + name + ":1.0" };
    }

    static class Thread extends PolicyImpl implements org.omg.PortableServer.ThreadPolicy {
        private ThreadPolicyValue _value;

        Thread(ThreadPolicyValue value) {
            super(ids("ThreadPolicy"), THREAD_POLICY_ID.value);
            _value = value;
        }

        public ThreadPolicyValue value() {
            return _value;
        }
    }

    static class Lifespan extends PolicyImpl implements org.omg.PortableServer.LifespanPolicy {
        private LifespanPolicyValue _value;

        Lifespan(LifespanPolicyValue value) {
            super(ids("LifespanPolicy"), LIFESPAN_POLICY_ID.value);
            _value = value;
        }

        public LifespanPolicyValue value() {
            return _value;
        }
    }

    static class IdUniqueness extends PolicyImpl implements org.omg.PortableServer.IdUniquenessPolicy {
        private IdUniquenessPolicyValue _value;

        IdUniqueness(IdUniquenessPolicyValue value) {
            super(ids("IdUniquenessPolicy"), ID_UNIQUENESS_POLICY_ID.value);
            _value = value;
        }

        public IdUniquenessPolicyValue value() {
            return _value;
        }
    }

    static class IdAssignment extends PolicyImpl implements org.omg.PortableServer.IdAssignmentPolicy {
        private IdAssignmentPolicyValue _value;

        IdAssignment(IdAssignmentPolicyValue value) {
            super(ids("IdAssignmentPolicy"), ID_ASSIGNMENT_POLICY_ID.value);
            _value = value;
        }

        public IdAssignmentPolicyValue value() {
            return _value;
        }
    }

    static class ImplicitActivation extends PolicyImpl implements org.omg.PortableServer.ImplicitActivationPolicy {
        private ImplicitActivationPolicyValue _value;

        ImplicitActivation(ImplicitActivationPolicyValue value) {
            super(ids("ImplicitActivationPolicy"), IMPLICIT_ACTIVATION_POLICY_ID.value);
            _value = value;
        }

        public ImplicitActivationPolicyValue value() {
            return _value;
        }
    }

    static class ServantRetention extends PolicyImpl implements org.omg.PortableServer.ServantRetentionPolicy {
        private ServantRetentionPolicyValue _value;

        ServantRetention(ServantRetentionPolicyValue value) {
            super(ids("ServantRetentionPolicy"), SERVANT_RETENTION_POLICY_ID.value);
            _value = value;
        }

        public ServantRetentionPolicyValue value() {
            return _value;
        }
    }

    static class RequestProcessing extends PolicyImpl implements org.omg.PortableServer.RequestProcessingPolicy {
        private RequestProcessingPolicyValue _value;

        RequestProcessing(RequestProcessingPolicyValue value) {
            super(ids("RequestProcessingPolicy"), REQUEST_PROCESSING_POLICY_ID.value);
            _value = value;
        }

        public RequestProcessingPolicyValue value() {
            return _value;
        }
    }

    public static class BindSupport extends PolicyImpl {
        public static final int TYPE = 1447645953;

        BindSupport() {
            super(new String[] { "IDL:mivotro.com/PortableServerExt/BindSupportPolicy:1.0" }, TYPE);
        }
    }

    public static class BindSupportFactory extends org.omg.CORBA.LocalObject implements org.omg.PortableInterceptor.PolicyFactory {
        public Policy create_policy(int type, org.omg.CORBA.Any value) {
            // the policy keeps no value
            return new BindSupport();
        }
    }

    public static class BiDir extends PolicyImpl implements org.omg.BiDirPolicy.BidirectionalPolicy {
        private short _value;

        public BiDir(short value) {
            super(new String[] { "IDL:omg.org/BiDirPolicy/BidirectionalPolicy:1.0" }, org.omg.BiDirPolicy.BIDIRECTIONAL_POLICY_TYPE.value);
            _value = value;
        }

        public short value() {
            return _value;
        }
    }

    public static class BiDirFactory extends org.omg.CORBA.LocalObject implements org.omg.PortableInterceptor.PolicyFactory {
        public Policy create_policy(int type, org.omg.CORBA.Any value) {
            return new BiDir(value.extract_short());
        }
    }
}
