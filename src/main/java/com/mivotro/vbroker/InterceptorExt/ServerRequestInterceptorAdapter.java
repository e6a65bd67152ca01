/*
 * Declares server-side callbacks that each take the VBIServerRequestInfo of one request. Every one
 * except destroy and postinvoke_postmarshal may throw ForwardRequest, so an implementation can
 * redirect the request from those points.
 */
package com.mivotro.vbroker.InterceptorExt;

import com.mivotro.vbroker.interceptor.VBIServerRequestInfo;

import org.omg.CORBA.portable.IDLEntity;
import org.omg.PortableServer.ForwardRequest;

public interface ServerRequestInterceptorAdapter extends IDLEntity
{
    void destroy();
    void exception_in_chain(VBIServerRequestInfo requestInfo)
	throws ForwardRequest;
    void postinvoke_postmarshal(VBIServerRequestInfo requestInfo);
    void send_exception_or_other(VBIServerRequestInfo requestInfo)
	throws ForwardRequest;
    void send_reply(VBIServerRequestInfo requestInfo)
	throws ForwardRequest;
    void postinvoke_premarshal(VBIServerRequestInfo requestInfo)
	throws ForwardRequest;
    void receive_request(VBIServerRequestInfo requestInfo)
	throws ForwardRequest;
    void preinvoke(VBIServerRequestInfo requestInfo)
	throws ForwardRequest;
}
