/*
 * The "IORCreation" manager: holds the interceptors that add to the IORs a POA creates.
 */
package com.mivotro.vbroker.interceptor;

import com.mivotro.vbroker.PortableServerExt.IORCreationInterceptor;

public interface IORInterceptorManager extends InterceptorManager {
    void add(IORCreationInterceptor interceptor);
}
