/*
 * Builds a JSSE X509 trust manager over a trust KeyStore, and adds a per-thread peer
 * authentication policy and a list of revocation lists on top of it. The constructor loads an
 * optional store file. InitTrustManager then falls back to the javax.net.ssl system properties or
 * the JRE's jssecacerts/cacerts before asking the default TrustManagerFactory for its X509
 * manager. The check and isTrusted entry points all go through the private isTrusted. That method
 * reads the policy from the ThreadLocal given to setPeerAuthModeTLS, so that ThreadLocal must be
 * set before any check. Certificates added or removed through the TrustRepository methods change
 * only the store, and refresh rebuilds the delegate from it.
 */
package com.borland.security.provider.jsse;

import com.borland.security.util.CertUtil;
import com.mivotro.security.CORBAsec.PeerAuthenticationPolicy;
import com.mivotro.security.trust.TrustRepository;
import com.mivotro.vbroker.Logging.SimpleLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class Visi14X509TrustManager implements X509TrustManager, TrustRepository {
  /**
   * Delegate that does the actual chain validation against _ts; InitTrustManager rebuilds it and
   * setNativeTrustManager replaces it.
   */
  private X509TrustManager _tm;
  /**
   * Revocation lists consulted by isChainTrustedByCRLs; it holds only the non-null CRLs passed to
   * add, and listCRLs casts each of them to X509CRL.
   */
  private ArrayList _crls = new ArrayList();
  /**
   * Store the delegate was built from; its size decides whether isTrusted consults the delegate at
   * all.
   */
  private KeyStore _ts;
  private SimpleLogger _logger;
  private int _logLevel;
  /**
   * Per-thread PeerAuthenticationPolicy read by isTrusted; the ThreadLocal itself is supplied by
   * setPeerAuthModeTLS.
   */
  private ThreadLocal _mode;
  /**
   * When true and no trustStore property is set, InitTrustManager loads the JRE's own jssecacerts
   * or cacerts file.
   */
  private boolean _defaultJSSETrust = false;

  Visi14X509TrustManager(SimpleLogger logger, int logLevel,
    boolean defaultJSSETrust, String keyStorePath) {
    _logger = logger;
    _logLevel = logLevel;

    _defaultJSSETrust = defaultJSSETrust;

    KeyStore trustStore = null;

    // Any load failure is logged and leaves trustStore null, so InitTrustManager falls back to the
    // system properties instead.
    try{
      if (keyStorePath != null){
        FileInputStream fin = new FileInputStream(keyStorePath);
        try{
          KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
          // Loaded with no password; the finally block closes the stream whether or not load
          // succeeds.
          ks.load(fin, null);
          trustStore = ks;
        }
        finally{
          fin.close();
        }
      }
    }
    catch(FileNotFoundException e){
      alert("Trust KeyStore file " + keyStorePath
        + " not found.Proceeding with null KeyStore...");
    }
    catch(SecurityException e){
      alert("Read Access Denied to Trust KeyStore file " + keyStorePath);
    }
    catch(KeyStoreException e){
      alert("Trust KeyStore " + keyStorePath +
        " could not be initialized, proceeding with default...");
    }
    catch(CertificateException e){
      alert("One or more certificates in Trust KeyStore " + keyStorePath +
        " are invalid,Proceeding with default...");
    }
    catch(Exception e){
      alert("Trust KeyStore " + keyStorePath +
        " could not be loaded, proceeding with default...");
    }

    InitTrustManager(trustStore);
  }

  public void setNativeTrustManager(X509TrustManager tm){
    _tm = tm;
  }

  public X509TrustManager getNativeTrustManager(){
    return _tm;
  }

  public void InitTrustManager(KeyStore trustStore) {
    try{
      // A null store means: use javax.net.ssl.trustStore if it is set, else, only with
      // _defaultJSSETrust, jssecacerts and then cacerts under java.home/lib/security.
      if (trustStore == null)
      {
        InputStream is = null;
        String fileName = System.getProperty("javax.net.ssl.trustStore");
        if (fileName == null)
        {
          if (_defaultJSSETrust){
            String javaHome = System.getProperty("java.home");
            if (javaHome != null){
              String sep = File.separator;
              String rootDir = javaHome + sep + "lib" + sep + "security" + sep;
              try{
                is = new FileInputStream(rootDir + "jssecacerts");
              }
              catch(Exception e){
                try{
                  is = new FileInputStream(rootDir + "cacerts");
                }
                catch(Exception e2){
                  is = null;
                }
              }
            }
          }
        } else {
          // An unreadable trustStore file is ignored, leaving is null.
          try{
            is = new FileInputStream(fileName);
          }
          catch(Exception Ex){
            is = null;
          }
        }

        // fileName is reused here to hold the store type, which defaults to the platform default
        // type.
        fileName = System.getProperty("javax.net.ssl.trustStoreType",
          KeyStore.getDefaultType());
        String passwd = System.getProperty("javax.net.ssl.trustStorePassword");
        try{
          trustStore = KeyStore.getInstance(fileName);
          // With is still null, load creates an empty store, so isTrusted later sees size 0 and
          // treats the store as empty.
          trustStore.load(is, passwd != null? passwd.toCharArray(): null);
        }
        finally{
          if (is != null)
            is.close();
        }
      }

      // The default algorithm's factory turns the store into trust managers; the first
      // X509TrustManager found becomes _tm, and managers of any other kind are ignored.
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(
        TrustManagerFactory.getDefaultAlgorithm());

      if (tmf != null){
        tmf.init(trustStore);
      }

      TrustManager[] tml = tmf.getTrustManagers();
      if (tml != null){
        for (int i=0; i<tml.length; i++){
          if (tml[i] instanceof X509TrustManager){
            _tm = (X509TrustManager)tml[i];
            break;
          }
        }
      }
    }
    catch(Exception e){
      // could not load the trust store or set up the trust manager
      e.printStackTrace();
      // Any failure here, such as a bad store type or password, surfaces as an unchecked
      // IllegalStateException with the cause attached.
      throw new IllegalStateException("Trust manager could not be initialized", e);
    }

    // _ts is updated only after a successful build, so a failed refresh leaves the previous store
    // in place.
    if (_ts != trustStore)
      _ts = trustStore;
  }

  public void setPeerAuthModeTLS(ThreadLocal mode){
    _mode = mode;
  }

  public void add(CRL crl) {
    if (crl != null){
      _crls.add(crl);
    }
  }

  public void remove(CRL crl) {
    if ((crl != null) && _crls.contains(crl)) {
      _crls.remove(_crls.indexOf(crl));
    }
  }

  public void refresh(){
    // Rebuilds _tm from the current _ts, so that certificates added or removed since the last
    // build take effect in validation.
    InitTrustManager(_ts);
  }

  /**
   * Stores the certificate as a trusted entry, under the alias the store already reports for it or
   * else under a derived alias; errors such as a null _ts are printed and swallowed.
   */
  public void add(Certificate x509cert) {
    if (x509cert == null)
      return;

    try{
      String alias = _ts.getCertificateAlias(x509cert);
      byte[] value;
      if (alias == null) {
        if (x509cert instanceof X509Certificate) {
          X509Certificate x509 = (X509Certificate)x509cert;
          // The raw bytes of the subjectAltName extension become the alias text, so two
          // certificates with the same alternative names share an alias and the later add replaces
          // the earlier entry.
          if ((value = x509.getExtensionValue("2.5.29.17")) != null) {
            alias = new String(value); //subjectAltName
          }
          else {                        // DN
            // Without subjectAltName the alias is the issuer DN, a colon, then the subject DN,
            // e.g. "CN=Root CA:CN=host".
            alias = x509.getIssuerDN().getName() + ":" + x509.getSubjectDN().getName();
          }
        }
        else {
          alias = x509cert.toString();
        }
      }

      _ts.setCertificateEntry(alias, x509cert);
    }
    catch(Exception e){
      e.printStackTrace();
    }

  }

  /**
   * Removes the entry under the alias the store reports for this certificate; a certificate not in
   * the store is a no-op.
   */
  public void remove(Certificate x509cert) {
    if (x509cert == null)
      return;

    try{
      String alias = _ts.getCertificateAlias(x509cert);
      if (alias != null) {
        _ts.deleteEntry(alias);
      }
    }
    catch(Exception e){
      e.printStackTrace();
    }
  }

  /**
   * Returns only certificate entries and skips key entries; on any store error it returns null
   * rather than an empty array.
   */
  public X509Certificate[] listCertificates() {
    X509Certificate[] certs = null;

    try {
      Enumeration<String> enum1 = _ts.aliases();
      ArrayList certarr = new ArrayList();

      while (enum1.hasMoreElements()){
        String alias = enum1.nextElement();

        if (_ts.isCertificateEntry(alias)) {
          certarr.add(_ts.getCertificate(alias));
        }
      }

      certs = (X509Certificate[])certarr.toArray(new X509Certificate[0]);
    }
    catch(Exception e){
      e.printStackTrace();
      certs = null;
    }

    return certs;
  }

  /**
   * Picks self-issued certificates from the delegate's accepted issuers by comparing subject and
   * issuer DNs, so intermediate CAs are left out.
   */
  public X509Certificate[] listRoots() {
    X509Certificate[] ca = _tm.getAcceptedIssuers();
    ArrayList arrRootCA = new ArrayList();
    for (int i=0; i<ca.length; i++){
      if (ca[i].getSubjectDN().equals(ca[i].getIssuerDN())){
        arrRootCA.add(ca[i]);
      }
    }
    return (X509Certificate[])arrRootCA.toArray(new X509Certificate[0]);
  }

  public X509CRL[] listCRLs() {
    return (X509CRL[])_crls.toArray(new X509CRL[0]);
  }

  public X509Certificate[] getAcceptedIssuers(){
    return _tm.getAcceptedIssuers();
  }

  /**
   * Boolean form of the check: a CertificateException becomes false, but an
   * IllegalArgumentException from isTrusted still propagates.
   */
  public boolean isClientTrusted(X509Certificate[] chain) {
    try{
      return isTrusted(chain, true);
    }
    catch(CertificateException e){
      return false;
    }
  }

  public boolean isServerTrusted(X509Certificate[] chain) {
    try{
      return isTrusted(chain, false);
    }
    catch(CertificateException e){
      return false;
    }
  }

  /**
   * JSSE entry points: they return normally when the chain is trusted and throw
   * CertificateException otherwise.
   */
  public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    isTrusted(chain, true, authType);
  }

  public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    isTrusted(chain, false, authType);
  }


  private void alert(String msg) {
    _logger.log(1, null, msg, null, null);
  }

  private boolean isTrusted(X509Certificate chain[], boolean clientTrust) throws CertificateException
  {
    // Used by the boolean forms, which have no auth type; "UNKNOWN" passes the non-empty check
    // below.
    return isTrusted(chain, clientTrust, "UNKNOWN");
  }

  /**
   * The decision runs in this order: an empty or missing store starts as trusted; under a thread
   * policy, modes 0, 1 and 2 accept an empty chain, and modes 0, 1 and 3 accept any chain that
   * passes CertUtil's chain check and the CRLs; otherwise a non-empty store is checked by the
   * delegate, and the CRLs filter the result.
   */
  private boolean isTrusted(X509Certificate chain[], boolean clientTrust, String authType)
    throws CertificateException {
    boolean isTrusted = false;
    //check arguments
    if ((authType == null) || (authType.length() == 0)) {
      throw new IllegalArgumentException("Invaid authentication type: the type is empty!");
    }

    int tsSize = 0;
    if (_ts != null){
      try{
        tsSize = _ts.size();
      }
      catch(KeyStoreException Ex){
        // thrown only for an uninitialized keystore, size stays 0
      }
    }

    // Example: a store with 0 entries, or no store at all, sets isTrusted true here, so with no
    // policy and no CRLs any chain, even an empty one, is accepted.
    boolean nullCAStore = (tsSize == 0);

    if (nullCAStore){
      isTrusted = true;
    }

    // A null value for this thread skips the policy branch and leaves the decision to the store
    // and the CRLs.
    PeerAuthenticationPolicy peerPolicy =
      (PeerAuthenticationPolicy)_mode.get();

    if (peerPolicy != null){
      short mode = peerPolicy.value();

      // An empty chain is accepted outright for modes 0, 1 and 2; any other mode rejects it with
      // an unchecked exception rather than a CertificateException.
      if ((chain == null) || (chain.length == 0)){
        if ((mode == 0) ||
          (mode == 1) ||
          (mode == 2)){
          //likely to be un-authenticating connection
          return true;
        }
        else{
          alert("No certificates Received");
          throw new IllegalArgumentException("Invalid CertChain: No certificates received!");
        }
      }

      // for these modes only a basic chain check and a revocation list check are done
      if ((mode == 0) ||
        (mode == 3) ||
        (mode == 1)){
        try{
          CertUtil.checkCertificateChain(chain);
        }
        catch(CertificateExpiredException e){
          failTrust("Peer Certificate Expired");
        }
        catch(CertificateNotYetValidException e){
          failTrust("Peer Certificate Not Yet valid");
        }
        catch (Exception e){
          failTrust("Unable to verify peer Certificate chain");
        }

        if (!isChainTrustedByCRLs(chain)){
          failTrust("Revoked certificate found in chain");
        }

        // These modes return here without consulting the delegate, so the trust anchors in the
        // store play no part.
        return true;
      }
      else if ((mode == 4)
        && nullCAStore){
        if (_crls.size() == 0) {
          failTrust("No Trusted certificates or CRLs found for REQUIRE_AND_TRUST");
        }
      }
    }

    // A failure in the delegate propagates as its own CertificateException and skips the "Peer
    // Untrusted" alert.
    if ((_ts != null) && (tsSize != 0)){
      if (clientTrust) {
        _tm.checkClientTrusted(chain, authType);
      }
      else {
        _tm.checkServerTrusted(chain, authType);
      }
      isTrusted = true;
    }

    if (isTrusted){
      // Example: a chain whose second certificate appears in any loaded CRL turns isTrusted false
      // here and causes the throw below.
      isTrusted = isChainTrustedByCRLs(chain);
    }

    if (!isTrusted) {
      alert("Peer Untrusted");
      throw new CertificateException("Peer Untrusted");
    }

    return isTrusted;
  }

  /**
   * Always throws, so code after a failTrust call in the same branch runs only when that call is
   * not reached.
   */
  private void failTrust(String reason) throws CertificateException{
    alert(reason);
    alert("Not Trusting peer");
    throw new CertificateException("Not Trusting peer");
  }

  /**
   * Checks every certificate against every CRL and stops at the first revocation; an empty CRL
   * list or a null chain counts as not revoked.
   */
  private boolean isChainTrustedByCRLs(X509Certificate[] chain){
    if (_crls.size() == 0) {
      return true;
    }
    else if (chain == null) {
      return true;
    }

    for (int i=0; i<chain.length; i++) {
      for (int j=0; j<_crls.size(); j++) {
        if (((X509CRL)_crls.get(j)).isRevoked(chain[i])) {
          alert(chain[i].getSubjectDN().getName() + " is revoked");
          return false;
        }
      }
    }

    return true;
  }
}
