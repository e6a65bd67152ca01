/*
 * IDL struct NativeMessaging::RequestDesc, describing a request the request agent holds.
 */
package com.borland.vbroker.NativeMessaging;

public final class RequestDesc implements org.omg.CORBA.portable.IDLEntity {
}
