/*
 * Registers a PolicyCreationInterceptor, which may be rejected with InvalidPolicyInterceptorTypes,
 * but removes by policy type number.
 */
package com.mivotro.vbroker.interceptor;

import org.omg.CORBA.portable.IDLEntity;

public interface PolicyCreationInterceptorManager extends InterceptorManager, IDLEntity {
    void remove(int policyType);

    void add(PolicyCreationInterceptor interceptor) throws InvalidPolicyInterceptorTypes;
}
