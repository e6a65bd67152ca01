/*
 * IDL struct NativeMessaging::RequestInfo, the req_info branch of NMContextData.
 */
package com.borland.vbroker.NativeMessaging;

public final class RequestInfo implements org.omg.CORBA.portable.IDLEntity {
}
