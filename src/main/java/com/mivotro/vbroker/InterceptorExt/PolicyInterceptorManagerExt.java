/*
 * Extends the policy creation manager with a factory that builds a Policy from a type number and
 * an Any, throwing PolicyError, and a default policy list that can be read or extended.
 */
package com.mivotro.vbroker.InterceptorExt;

import com.mivotro.vbroker.interceptor.PolicyCreationInterceptorManager;

import org.omg.CORBA.Any;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;
import org.omg.CORBA.portable.IDLEntity;

public interface PolicyInterceptorManagerExt
    extends PolicyCreationInterceptorManager, IDLEntity
{
    public Policy create_policy(int policyType, Any initialValues) 
	throws PolicyError;
    public Policy[] getDefaultPolicies();
    public void addDefaultPolicies(Policy[] policies);
    public void addDefaultPolicy(Policy policy);
}
