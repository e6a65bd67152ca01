/*
 * The policy overrides of the ORB ("ORBPolicyManager") or, per thread, of the current thread
 * ("PolicyCurrent").
 */
package com.mivotro.vbroker.orb;

import java.util.Hashtable;

import org.omg.CORBA.InvalidPolicies;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyCurrent;
import org.omg.CORBA.SetOverrideType;

public class PolicyManagerImpl extends org.omg.CORBA.LocalObject implements PolicyCurrent {
    private Hashtable _policies = new Hashtable();
    private java.lang.ThreadLocal _threadPolicies;

    public PolicyManagerImpl(boolean perThread) {
        if (perThread) {
            _threadPolicies = new java.lang.ThreadLocal() {
                protected Object initialValue() {
                    return new Hashtable();
                }
            };
        }
    }

    private Hashtable policies() {
        return _threadPolicies != null ? (Hashtable) _threadPolicies.get() : _policies;
    }

    /**
     * The overrides of the given types, or all of them when ts is empty.
     */
    public Policy[] get_policy_overrides(int[] ts) {
        Hashtable policies = policies();
        if (ts.length == 0)
            return (Policy[]) policies.values().toArray(new Policy[0]);
        java.util.Vector result = new java.util.Vector();
        for (int i = 0; i < ts.length; i++) {
            Policy p = (Policy) policies.get(new Integer(ts[i]));
            if (p != null)
                result.addElement(p);
        }
        return (Policy[]) result.toArray(new Policy[0]);
    }

    public void set_policy_overrides(Policy[] policies, SetOverrideType set_add) throws InvalidPolicies {
        Hashtable table = policies();
        synchronized (table) {
            if (set_add.value() == SetOverrideType._SET_OVERRIDE)
                table.clear();
            for (int i = 0; i < policies.length; i++)
                table.put(new Integer(policies[i].policy_type()), policies[i]);
        }
    }
}
