/*
 * Stand-in for com.sun.net.ssl.X509TrustManager, the pre-1.4 JSSE API gone from the JDK.
 */
package com.sun.net.ssl;

import java.security.cert.X509Certificate;

public interface X509TrustManager extends TrustManager {
    boolean isClientTrusted(X509Certificate[] chain);
    boolean isServerTrusted(X509Certificate[] chain);
    X509Certificate[] getAcceptedIssuers();
}
