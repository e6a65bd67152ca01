/*
 * IDL interface NativeMessaging::ReplyRecipient.
 */
package com.borland.vbroker.NativeMessaging;

public interface ReplyRecipient extends ReplyRecipientOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity {
}
