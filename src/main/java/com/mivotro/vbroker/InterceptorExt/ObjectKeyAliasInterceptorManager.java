/*
 * Interceptor manager mapping object id byte arrays to string aliases, with lookup, addition and
 * removal keyed by object id.
 */
package com.mivotro.vbroker.InterceptorExt;

import com.mivotro.vbroker.interceptor.InterceptorManager;

import org.omg.CORBA.portable.IDLEntity;

public interface ObjectKeyAliasInterceptorManager
    extends InterceptorManager, IDLEntity {
    String getAlias(byte[] objectID);
    void removeAlias(byte[] objectID);
    void addAlias(byte[] objectID, String alias);
}
