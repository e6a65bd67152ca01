package com.borland.security.provider;

import com.borland.security.Wallet;
import com.borland.security.spi.Privileges;
import com.borland.security.util.KeyUtil;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;

import javax.security.auth.Subject;

/**
 * A certificate identity: a key entry of a keystore (or a chain and its private key, put into
 * an in-memory keystore), or a bare chain without a key, as a peer's identity is imported.
 * It populates a Subject with the X509Principal, its Privileges and a CertificateCredential.
 */
public class CertificateWallet implements Wallet {
  private KeyStore _ks;
  private String _alias;
  private char[] _keyPass;
  private X509Certificate[] _chain;
  private boolean _destroyed = false;

  public CertificateWallet(byte[] pkcs12, char[] password) {
    try {
      KeyStore ks = KeyStore.getInstance("PKCS12");
      ks.load(new ByteArrayInputStream(pkcs12), password);
      init(ks, password);
    } catch (IllegalArgumentException e) {
      throw e;
    } catch (Exception e) {
      throw new IllegalArgumentException("Could not read PKCS#12 data: " + e.getMessage());
    }
  }

  public CertificateWallet(KeyStore ks, char[] password) {
    try {
      init(ks, password);
    } catch (IllegalArgumentException e) {
      throw e;
    } catch (Exception e) {
      throw new IllegalArgumentException("Could not read keystore: " + e.getMessage());
    }
  }

  /** a chain with its private key as a PEM encoded (encrypted) PKCS#8 entity */
  public CertificateWallet(String name, X509Certificate[] chain, byte[] pemKey, char[] password) {
    this(name, chain, KeyUtil.decryptPKCS8EncryptedPrivateKey(pemKey, password), password);
  }

  public CertificateWallet(String name, X509Certificate[] chain, PrivateKey key, char[] password) {
    if (key == null)
      throw new IllegalArgumentException("No private key for " + name);
    try {
      KeyStore ks = KeyStore.getInstance("PKCS12");
      ks.load(null, null);
      ks.setKeyEntry(name, key, password, chain);
      init(ks, password);
    } catch (Exception e) {
      throw new IllegalArgumentException("Could not store the key of " + name + ": " + e.getMessage());
    }
  }

  public CertificateWallet(X509Certificate[] chain) {
    _chain = chain;
  }

  private void init(KeyStore ks, char[] password) throws Exception {
    for (Enumeration e = ks.aliases(); e.hasMoreElements();) {
      String alias = (String) e.nextElement();
      if (ks.isKeyEntry(alias)) {
        Certificate[] certs = ks.getCertificateChain(alias);
        if (certs == null || certs.length == 0)
          continue;
        _chain = new X509Certificate[certs.length];
        System.arraycopy(certs, 0, _chain, 0, certs.length);
        _ks = ks;
        _alias = alias;
        _keyPass = password == null ? null : (char[]) password.clone();
        return;
      }
    }
    throw new IllegalArgumentException("No key entry with a certificate chain found");
  }

  public void populateSubject(Subject subject) {
    X509Principal principal = new X509Principal(_chain);
    subject.getPrincipals().add(principal);
    Privileges privs = new Privileges(principal.getName(), subject);
    privs.setDNAttributes(principal.getAsMap());
    subject.getPublicCredentials().add(privs);
    if (_ks != null)
      subject.getPrivateCredentials().add(new CertificateCredential(_ks, _alias, _keyPass, (short) 2));
  }

  public String getTarget() {
    return "Certificate#ALL";
  }

  public void destroy() {
    if (_keyPass != null)
      Arrays.fill(_keyPass, '\0');
    _keyPass = null;
    _ks = null;
    _destroyed = true;
  }

  public boolean isDestroyed() {
    return _destroyed;
  }
}
