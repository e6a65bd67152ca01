/*
 * IDL interface NativeMessaging::RequestAgent, the operations RequestAgentEx extends.
 */
package com.borland.vbroker.NativeMessaging;

public interface RequestAgentOperations {
}
