package com.borland.security.util;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

/**
 * Reads certificates (DER or PEM, single or PKCS#7), turns the old javax.security.cert
 * certificates into java.security.cert ones, and checks a chain.
 */
public class CertUtil {
    private static CertificateFactory _factory;

    public static void Init(String type) throws CertificateException {
        _factory = CertificateFactory.getInstance(type);
    }

    private static CertificateFactory factory() throws CertificateException {
        if (_factory == null)
            Init("X.509");
        return _factory;
    }

    /** the certificate, or null when the bytes hold none */
    public static X509Certificate getX509Certificate(byte[] data) {
        try {
            return (X509Certificate) factory().generateCertificate(new ByteArrayInputStream(data));
        } catch (Exception e) {
            return null;
        }
    }

    /** the certificates of a PKCS#7 chain, or null */
    public static Collection getPKCS7Chain(byte[] data) {
        try {
            return factory().generateCertificates(new ByteArrayInputStream(data));
        } catch (Exception e) {
            return null;
        }
    }

    public static X509Certificate convert(javax.security.cert.X509Certificate cert) {
        if (cert == null)
            return null;
        try {
            return getX509Certificate(cert.getEncoded());
        } catch (javax.security.cert.CertificateEncodingException e) {
            return null;
        }
    }

    /** the X.509 certificates of a peer chain as SSLSession.getPeerCertificates() gives it */
    public static X509Certificate[] convert(java.security.cert.Certificate[] chain) {
        if (chain == null)
            return null;
        X509Certificate[] out = new X509Certificate[chain.length];
        for (int i = 0; i < chain.length; i++)
            out[i] = (X509Certificate) chain[i];
        return out;
    }

    /**
     * Each certificate (end entity first) must be valid now and signed by the next one; the
     * last is checked against its own key when it is self-signed.
     */
    public static void checkCertificateChain(X509Certificate[] chain) throws GeneralSecurityException {
        for (int i = 0; i < chain.length; i++) {
            chain[i].checkValidity();
            if (i + 1 < chain.length) {
                if (!chain[i].getIssuerX500Principal().equals(chain[i + 1].getSubjectX500Principal()))
                    throw new CertificateException("Certificate " + i + " is not issued by the next one in the chain");
                chain[i].verify(chain[i + 1].getPublicKey());
            } else if (chain[i].getIssuerX500Principal().equals(chain[i].getSubjectX500Principal())) {
                chain[i].verify(chain[i].getPublicKey());
            }
        }
    }
}
