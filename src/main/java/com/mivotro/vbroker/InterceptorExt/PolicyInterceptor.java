/*
 * Policy creation interceptor that also checks an IORValue through validate_ior and may adjust the
 * effective policies for it in place through a PolicyListHolder, throwing InvalidPolicies.
 */
package com.mivotro.vbroker.InterceptorExt;

import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.interceptor.PolicyCreationInterceptor;

import org.omg.CORBA.InvalidPolicies;
import org.omg.CORBA.PolicyListHolder;
import org.omg.CORBA.portable.IDLEntity;

public interface PolicyInterceptor
    extends PolicyCreationInterceptor, IDLEntity
{
    boolean validate_ior(IORValue ior_value);

    void reconcile_effective_policies(IORValue ior_value,
				      PolicyListHolder policies)
	throws InvalidPolicies;
}
