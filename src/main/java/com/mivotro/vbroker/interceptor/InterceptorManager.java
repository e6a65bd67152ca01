/*
 * A manager of one kind of interceptor, as InterceptorManagerControl.get_manager hands it out.
 */
package com.mivotro.vbroker.interceptor;

public interface InterceptorManager extends org.omg.CORBA.portable.IDLEntity {
}
