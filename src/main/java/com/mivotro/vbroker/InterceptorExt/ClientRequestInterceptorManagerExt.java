/*
 * Extends the client request interceptor manager with registration of a portable
 * ClientRequestInterceptor and a hook that takes an object reference and its ProtocolConnector and
 * returns a connector for it.
 */
package com.mivotro.vbroker.InterceptorExt;

import com.mivotro.vbroker.ProtocolEngine.ProtocolConnector;
import com.mivotro.vbroker.interceptor.ClientRequestInterceptorManager;

import org.omg.CORBA.portable.IDLEntity;
import org.omg.PortableInterceptor.ClientRequestInterceptor;

public interface ClientRequestInterceptorManagerExt
    extends ClientRequestInterceptorManager,
	    IDLEntity
{
    void addPI(ClientRequestInterceptor interceptor);
    ProtocolConnector wrapProtocolConnector(org.omg.CORBA.Object ref, 
                                            ProtocolConnector pc);

}
