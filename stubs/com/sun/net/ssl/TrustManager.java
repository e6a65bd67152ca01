/*
 * Stand-in for com.sun.net.ssl.TrustManager, the pre-1.4 JSSE API gone from the JDK.
 */
package com.sun.net.ssl;

public interface TrustManager {
}
