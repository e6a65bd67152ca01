package com.borland.security.provider;

import java.io.ByteArrayInputStream;
import java.security.cert.CertPath;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

/**
 * The subject of a certificate chain (end entity first). Encoded, it is the chain as a
 * PkiPath (the CSIv2 X509CertificateChain form).
 */
public class X509Principal extends DNPrincipal {
  private X509Certificate[] _chain;

  public X509Principal(X509Certificate[] chain) {
    _chain = chain;
    setName(chain[0].getSubjectX500Principal());
  }

  public X509Principal(byte[] pkiPath) {
    this(decode(pkiPath));
  }

  private static X509Certificate[] decode(byte[] pkiPath) {
    try {
      List certs = CertificateFactory.getInstance("X.509")
          .generateCertPath(new ByteArrayInputStream(pkiPath), "PkiPath").getCertificates();
      X509Certificate[] chain = new X509Certificate[certs.size()];
      // a PkiPath lists the chain from the trust anchor down
      for (int i = 0; i < chain.length; i++)
        chain[i] = (X509Certificate) certs.get(chain.length - 1 - i);
      return chain;
    } catch (CertificateException e) {
      throw new IllegalArgumentException("Error decoding certificate chain [" + e.getMessage() + "]");
    }
  }

  public X509Certificate[] chain() { return _chain; }

  public byte[] getEncoded() {
    try {
      X509Certificate[] path = new X509Certificate[_chain.length];
      for (int i = 0; i < path.length; i++)
        path[i] = _chain[_chain.length - 1 - i];
      CertPath cp = CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(path));
      return cp.getEncoded("PkiPath");
    } catch (CertificateException e) {
      return null;
    }
  }
}
