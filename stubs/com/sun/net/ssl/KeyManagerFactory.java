/*
 * Stand-in for com.sun.net.ssl.KeyManagerFactory, the pre-1.4 JSSE API gone from the JDK:
 * hands on to javax.net.ssl.KeyManagerFactory and gives its X.509 key managers in the old form.
 */
package com.sun.net.ssl;

import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

public class KeyManagerFactory {
    private javax.net.ssl.KeyManagerFactory _kmf;

    private KeyManagerFactory(javax.net.ssl.KeyManagerFactory kmf) {
        _kmf = kmf;
    }

    public static String getDefaultAlgorithm() {
        return javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm();
    }

    public static KeyManagerFactory getInstance(String algorithm) throws GeneralSecurityException {
        return new KeyManagerFactory(javax.net.ssl.KeyManagerFactory.getInstance(algorithm));
    }

    public void init(KeyStore ks, char[] password) throws GeneralSecurityException {
        _kmf.init(ks, password);
    }

    public KeyManager[] getKeyManagers() {
        javax.net.ssl.KeyManager[] kms = _kmf.getKeyManagers();
        ArrayList out = new ArrayList();
        for (int i = 0; i < kms.length; i++) {
            if (kms[i] instanceof javax.net.ssl.X509KeyManager) {
                final javax.net.ssl.X509KeyManager km = (javax.net.ssl.X509KeyManager) kms[i];
                out.add(new X509KeyManager() {
                    public String[] getClientAliases(String t, Principal[] i) { return km.getClientAliases(t, i); }
                    public String chooseClientAlias(String t, Principal[] i) { return km.chooseClientAlias(new String[] { t }, i, (Socket) null); }
                    public String[] getServerAliases(String t, Principal[] i) { return km.getServerAliases(t, i); }
                    public String chooseServerAlias(String t, Principal[] i) { return km.chooseServerAlias(t, i, (Socket) null); }
                    public X509Certificate[] getCertificateChain(String a) { return km.getCertificateChain(a); }
                    public PrivateKey getPrivateKey(String a) { return km.getPrivateKey(a); }
                });
            }
        }
        return (KeyManager[]) out.toArray(new KeyManager[out.size()]);
    }
}
