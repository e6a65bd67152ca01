/*
 * IDL interface NativeMessaging::RequestAgent, the operations RequestAgentEx extends; nothing in
 * the tree calls them.
 */
package com.borland.vbroker.NativeMessaging;

public interface RequestAgentOperations {
}
