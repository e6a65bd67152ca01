/*
 * Gives the interceptor manager of a kind ("ServiceResolver", "IORCreation", "POALifeCycle", ...).
 */
package com.mivotro.vbroker.interceptor;

public interface InterceptorManagerControl extends org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity {
    InterceptorManager get_manager(String name);
}
