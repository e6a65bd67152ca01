/*
 * Makes the wrappers put around references of any type.
 */
package com.mivotro.vbroker.interceptor;

public interface UntypedObjectWrapperFactory extends org.omg.CORBA.portable.IDLEntity {
}
