/*
 * Stand-in for com.sun.net.ssl.TrustManagerFactory, the pre-1.4 JSSE API gone from the JDK:
 * hands on to javax.net.ssl.TrustManagerFactory and gives its X.509 trust managers in the old
 * form, where a chain is trusted when the javax check passes.
 */
package com.sun.net.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

public class TrustManagerFactory {
    private javax.net.ssl.TrustManagerFactory _tmf;

    private TrustManagerFactory(javax.net.ssl.TrustManagerFactory tmf) {
        _tmf = tmf;
    }

    public static String getDefaultAlgorithm() {
        return javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm();
    }

    public static TrustManagerFactory getInstance(String algorithm) throws GeneralSecurityException {
        return new TrustManagerFactory(javax.net.ssl.TrustManagerFactory.getInstance(algorithm));
    }

    public void init(KeyStore ks) throws GeneralSecurityException {
        _tmf.init(ks);
    }

    public TrustManager[] getTrustManagers() {
        javax.net.ssl.TrustManager[] tms = _tmf.getTrustManagers();
        ArrayList out = new ArrayList();
        for (int i = 0; i < tms.length; i++) {
            if (tms[i] instanceof javax.net.ssl.X509TrustManager) {
                final javax.net.ssl.X509TrustManager tm = (javax.net.ssl.X509TrustManager) tms[i];
                out.add(new X509TrustManager() {
                    public boolean isClientTrusted(X509Certificate[] chain) {
                        try { tm.checkClientTrusted(chain, "UNKNOWN"); return true; } catch (CertificateException e) { return false; }
                    }
                    public boolean isServerTrusted(X509Certificate[] chain) {
                        try { tm.checkServerTrusted(chain, "UNKNOWN"); return true; } catch (CertificateException e) { return false; }
                    }
                    public X509Certificate[] getAcceptedIssuers() { return tm.getAcceptedIssuers(); }
                });
            }
        }
        return (TrustManager[]) out.toArray(new TrustManager[out.size()]);
    }
}
