/*
 * The policy overrides of one reference, which the reference's delegate answers _get_policy from
 * before the thread's and the ORB's overrides.
 */
package com.mivotro.vbroker.qos;

import java.util.Hashtable;

import org.omg.CORBA.Policy;
import org.omg.CORBA.SetOverrideType;

public class PolicyHelper {
    private Hashtable _policies = new Hashtable();

    public synchronized void set_policy_overrides(Policy[] policies, SetOverrideType set_add) {
        if (set_add.value() == SetOverrideType._SET_OVERRIDE)
            _policies.clear();
        for (int i = 0; i < policies.length; i++)
            _policies.put(new Integer(policies[i].policy_type()), policies[i]);
    }

    public synchronized Policy get_policy(int type) {
        return (Policy) _policies.get(new Integer(type));
    }
}
