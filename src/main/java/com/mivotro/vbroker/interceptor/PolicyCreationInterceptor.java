/*
 * Reports the policy type numbers it handles and builds a Policy for one of them from an Any,
 * possibly throwing PolicyError.
 */
package com.mivotro.vbroker.interceptor;

import org.omg.CORBA.Any;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;
import org.omg.CORBA.portable.IDLEntity;

public interface PolicyCreationInterceptor extends IDLEntity {
    int[] supported_policy_types();

    Policy create_policy(int policyType, Any value) throws PolicyError;
}
