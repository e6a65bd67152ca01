/*
 * IDL interface NativeMessaging::RequestProxy, which RequestAgentEx.create_request_proxy returns.
 */
package com.borland.vbroker.NativeMessaging;

public interface RequestProxy extends org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity {
}
