/*
 * Narrows a reference to the ORB's InterceptorManagerControl.
 */
package com.mivotro.vbroker.interceptor;

public final class InterceptorManagerControlHelper {

    public static InterceptorManagerControl narrow(org.omg.CORBA.Object obj) {
        if (obj == null || obj instanceof InterceptorManagerControl)
            return (InterceptorManagerControl) obj;
        throw new org.omg.CORBA.BAD_PARAM("Not an InterceptorManagerControl: " + obj);
    }
}
