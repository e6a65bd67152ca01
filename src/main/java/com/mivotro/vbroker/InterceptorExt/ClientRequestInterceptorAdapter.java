/*
 * Declares callbacks that each take the VBIClientRequestInfo of a client request, named for
 * request preparation, sending, reply, exceptions and chain errors, plus a no-argument destroy.
 */
package com.mivotro.vbroker.InterceptorExt;

import com.mivotro.vbroker.interceptor.VBIClientRequestInfo;

import org.omg.CORBA.portable.IDLEntity;

public interface ClientRequestInterceptorAdapter extends IDLEntity
{
    void destroy();
    void exception_in_chain(VBIClientRequestInfo requestInfo);
    void receive_exception_or_other(VBIClientRequestInfo requestInfo);
    void receive_reply(VBIClientRequestInfo requestInfo);
    void request_sent(VBIClientRequestInfo requestInfo);
    void send_request(VBIClientRequestInfo requestInfo);
    void prepare_request(VBIClientRequestInfo requestInfo);
}
