/*
 * Store of certificates and CRLs that can be added or removed one at a time, listed as all
 * certificates, roots or CRLs, and refreshed after changes.
 */
package com.mivotro.security.trust;

import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

public interface TrustRepository
{

    public abstract void add(CRL crl);

    public abstract void remove(CRL crl);

    public abstract void add(Certificate certificate);

    public abstract void remove(Certificate certificate);

    public abstract X509Certificate[] listCertificates();

    public abstract X509Certificate[] listRoots();

    public abstract X509CRL[] listCRLs();

    public abstract void refresh();

    public abstract void setPeerAuthModeTLS(ThreadLocal peerAuthMode);
}
