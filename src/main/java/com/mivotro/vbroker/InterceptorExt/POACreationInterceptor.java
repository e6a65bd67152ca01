/*
 * Called before a POA is created, with the policies it is to get, which it may change.
 */
package com.mivotro.vbroker.InterceptorExt;

import org.omg.CORBA.PolicyListHolder;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAManager;

public interface POACreationInterceptor extends org.omg.CORBA.portable.IDLEntity {
    void pre_create(POA parent, String poaName, PolicyListHolder policies, POAManager manager);
}
