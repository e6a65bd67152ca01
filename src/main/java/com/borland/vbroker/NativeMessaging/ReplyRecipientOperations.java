/*
 * IDL interface NativeMessaging::ReplyRecipient, its operation: told that the reply of a request
 * sent through the request agent is available from the poller, with the cookie the request had.
 */
package com.borland.vbroker.NativeMessaging;

public interface ReplyRecipientOperations {
    void reply_available(org.omg.CORBA.Object reply_poller, String operation_name, byte[] cookie);
}
