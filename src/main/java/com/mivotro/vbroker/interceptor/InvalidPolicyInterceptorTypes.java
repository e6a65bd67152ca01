/*
 * Raised when a policy creation interceptor supports a policy type another one has.
 */
package com.mivotro.vbroker.interceptor;

public final class InvalidPolicyInterceptorTypes extends org.omg.CORBA.UserException {

    public InvalidPolicyInterceptorTypes() {
        super();
    }

    public InvalidPolicyInterceptorTypes(String reason) {
        super(reason);
    }
}
