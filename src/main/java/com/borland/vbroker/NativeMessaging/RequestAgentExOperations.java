/*
 * Declares the extended request-agent operations: everything from RequestAgentOperations, plus a
 * factory for request proxies and a read-only property list.
 */
package com.borland.vbroker.NativeMessaging;

import com.borland.vbroker.NativeMessaging.RequestAgentExPackage.InvalidProperty;

import org.omg.CORBA.NameValuePair;

public interface RequestAgentExOperations
  extends com.borland.vbroker.NativeMessaging.RequestAgentOperations
{
  /**
   * Takes a target object, an operation name, a ReplyRecipient and a name/value property list.
   * InvalidProperty is the declared way to reject props.
   */
  com.borland.vbroker.NativeMessaging.RequestProxy create_request_proxy(
    org.omg.CORBA.Object dest_object, String dest_operation,
    com.borland.vbroker.NativeMessaging.ReplyRecipient reply_recipient,
    NameValuePair[] props)
    throws InvalidProperty;

  /** Read only accessor. */
  NameValuePair[] properties();
}
