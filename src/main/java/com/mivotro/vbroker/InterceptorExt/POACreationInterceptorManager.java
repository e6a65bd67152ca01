/*
 * The "POACreation" interceptor manager: holds the POA creation interceptors.
 */
package com.mivotro.vbroker.InterceptorExt;

import com.mivotro.vbroker.interceptor.InterceptorManager;

public interface POACreationInterceptorManager extends InterceptorManager {
    void add(POACreationInterceptor interceptor);
}
