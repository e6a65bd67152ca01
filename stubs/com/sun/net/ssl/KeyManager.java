/*
 * Stand-in for com.sun.net.ssl.KeyManager, the pre-1.4 JSSE API gone from the JDK.
 */
package com.sun.net.ssl;

public interface KeyManager {
}
