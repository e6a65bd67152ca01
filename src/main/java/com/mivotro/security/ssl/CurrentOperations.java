/*
 * Declares the SSL current's operations: listing the available cipher suites and getting or
 * setting the enabled list, seeding the random generator, reaching the trustpoints, setting the
 * local identity from PKCS#12 data or a certificate chain and private key, and querying, per
 * object reference, peer trust, address, certificate chain and the negotiated cipher code.
 */
package com.mivotro.security.ssl;

import com.mivotro.security.CORBAsec.X509Cert;
import com.mivotro.security.trust.Trustpoints;

public interface CurrentOperations
    extends org.omg.CORBA.CurrentOperations
{

    public abstract CipherSuiteInfo[] listAvailableCipherSuites();

    public abstract CipherSuiteInfo[] getCipherSuiteList();

    public abstract void setCipherSuiteList(CipherSuiteInfo suites[]);

    public abstract void setPRNGSeed(byte seed[]);

    public abstract Trustpoints getTrustpointsObject();

    public abstract void setP12Identity(byte p12Data[], String password);

    public abstract void setPKprincipal(byte certChain[][], byte privateKey[], String password);

    public abstract boolean isPeerTrusted(org.omg.CORBA.Object obj);

    public abstract String getPeerAddress(org.omg.CORBA.Object obj);

    public abstract X509Cert[] getPeerCertificateChain(org.omg.CORBA.Object obj);

    public abstract int getNegotiatedCipher(org.omg.CORBA.Object obj);
}
