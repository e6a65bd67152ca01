/*
 * Stand-in for com.sun.net.ssl.X509KeyManager, the pre-1.4 JSSE API gone from the JDK.
 */
package com.sun.net.ssl;

import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public interface X509KeyManager extends KeyManager {
    String[] getClientAliases(String keyType, Principal[] issuers);
    String chooseClientAlias(String keyType, Principal[] issuers);
    String[] getServerAliases(String keyType, Principal[] issuers);
    String chooseServerAlias(String keyType, Principal[] issuers);
    X509Certificate[] getCertificateChain(String alias);
    PrivateKey getPrivateKey(String alias);
}
