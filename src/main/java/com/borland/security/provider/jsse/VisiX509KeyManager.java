/*
 * Supplies JSSE with keys and certificate chains: it chooses an alias from the caller's
 * certificate identity and delegates key lookup to a key manager built from a KeyStore.
 * InitKeyManager builds that delegate; when no store is given, it first loads the
 * javax.net.ssl.keyStore file and logs it into the security context. chooseClientAlias and
 * chooseServerAlias ask getAlias for a credential from the identity services provider. If that
 * credential carries a different store, the delegate is rebuilt from it before the alias is
 * returned, so later getPrivateKey and getCertificateChain calls resolve against that store.
 * Without such a credential, they fall back to the delegate's own choice.
 */
package com.borland.security.provider.jsse;

import com.borland.security.Context;
import com.borland.security.provider.CertificateCredential;
import com.borland.security.provider.CertificateWallet;
import com.borland.security.shared.Current;
import com.borland.security.shared.IdentityServicesProvider;
import com.borland.security.spi.NoCredentialsException;
import com.mivotro.vbroker.Logging.SimpleLogger;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.KeyManagerFactory;

import java.io.FileInputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Iterator;

import javax.net.ssl.X509KeyManager;
import javax.security.auth.Subject;

public class VisiX509KeyManager implements X509KeyManager {
  private Current _current;
  private Context _context;
  private IdentityServicesProvider _idProvider;
  private SimpleLogger _logger;
  private int _logLevel = 4;
  /**
   * Delegate from the com.sun.net.ssl factory; every key, chain and alias query is forwarded to
   * it.
   */
  private com.sun.net.ssl.X509KeyManager _km;
  /**
   * Store that _km was last built from; it is compared by identity to decide whether a
   * credential's store needs a rebuild.
   */
  private KeyStore _ks;

  public VisiX509KeyManager(Current current, Context context, SimpleLogger logger, int logLevel) {
    _current = current;
    _idProvider = _current.getProvider().getIdentityServicesProvider();
    _context = context;
    _logger = logger;
    _logLevel = logLevel;

    // Must come after _context is set, because a keyStore system property leads to _context.login.
    InitKeyManager(null, null);
  }

  public void InitKeyManager(KeyStore keystore, char[] password){
    try{
      if (keystore == null){
        try{
          String keyStorePath = System.getProperty("javax.net.ssl.keyStore");
          String propStorePass = null;
          String keyStoreType = System.getProperty("javax.net.ssl.keyStoreType",
            KeyStore.getDefaultType());
          if (keyStorePath != null){
            propStorePass = System.getProperty("javax.net.ssl.keyStorePassword");
            KeyStore propStore = KeyStore.getInstance(keyStoreType);
            // The property password is kept for the factory and the wallet, but the store itself
            // is loaded with no password.
            password = (propStorePass != null) ? propStorePass.toCharArray() : null;
            FileInputStream storeStream = new FileInputStream(keyStorePath);
            try{
              propStore.load(storeStream, null);
            }
            finally{
              storeStream.close();
            }
            keystore = propStore;
            // Wraps the store and password as a wallet and logs it into the context; a login
            // failure is printed and ignored.
            CertificateWallet wallet = new CertificateWallet(keystore, password);
            try{
              _context.login(wallet);
            }
            catch (Exception lexc) {
              lexc.printStackTrace();
            }
          }
        }
        catch(Exception e){
          // bad keystore
          // continue, any private keys thru CertificateWallet will still be used.
        }
      }

      // The first com.sun.net.ssl.X509KeyManager from the default factory becomes _km.
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(
        KeyManagerFactory.getDefaultAlgorithm());


      if (kmf != null){
        kmf.init(keystore, password);
      }

      KeyManager[] km = kmf.getKeyManagers();
      if (km != null){
        for (int i=0; i<km.length; i++){
          if (km[i] instanceof com.sun.net.ssl.X509KeyManager){
            _km = (com.sun.net.ssl.X509KeyManager)km[i];
            break;
          }
        }
      }
    }
    catch(Exception e){
      // Any failure is printed and leaves the previous _km in place, while _ks is still set to the
      // store passed in.
      e.printStackTrace();
    }

    _ks = keystore;
  }

  public com.sun.net.ssl.X509KeyManager getNativeKeyManager(){
    return _km;
  }

  public String[] getClientAliases(String keyType, Principal[] issuers) {
    return _km.getClientAliases(keyType, issuers);
  }

  public String[] getServerAliases(String keyType, Principal[] issuers){
    return _km.getServerAliases(keyType, issuers);
  }

  public PrivateKey getPrivateKey(String alias) {
    return _km.getPrivateKey(alias);
  }

  /**
   * socket is not used; an identity alias wins, and otherwise each requested key type is tried in
   * order until the delegate returns an alias. Example: for {"RSA", "EC"} with no RSA key, the EC
   * alias is returned.
   */
  public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
    String alias = getAlias(true);
    if (alias == null){
      for (int i = 0; alias == null && i < keyType.length; i++){
        alias = _km.chooseClientAlias(keyType[i], issuers);
      }
    }

    return alias;
  }

  /**
   * Same as the client side, but with a single key type.
   */
  public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
    String alias = getAlias(false);
    if (alias == null){
      alias = _km.chooseServerAlias(keyType, issuers);
    }

    return alias;
  }

  public X509Certificate[] getCertificateChain(String alias){
    return _km.getCertificateChain(alias);
  }

  private void verifyKeyStore(Subject subject){
    // One-element array used as an out parameter, so getKeyStore can hand back the key password
    // alongside the store.
    char[][] km_pass = new char[1][];
    KeyStore nextStore = getKeyStore(subject, km_pass);

    // Rebuilds only when the subject's store is a different object from the current one.
    if ((nextStore != null) && (_ks != nextStore)){
      _ks = nextStore;
      InitKeyManager(_ks, km_pass[0]);
    }
  }


  private KeyStore getKeyStore(Subject subject, char[][] out_kmpass){
    if (subject == null){
      return null;
    }

    // Only the first CertificateCredential is used; a subject without one yields null.
    Iterator itr = subject.getPrivateCredentials(CertificateCredential.class).iterator();
    if (itr.hasNext()){
      CertificateCredential cert = (CertificateCredential)itr.next();
      if (out_kmpass != null){
        out_kmpass[0] = cert.getKeyPassword();
      }
      return cert.getKeyStore();
    }

    return null;
  }

  private String getAlias(boolean isClient){
    Subject subject = null;

    try{
      if (isClient){
        subject = _idProvider.getSubject("Certificate#CLIENT");
      }
      else{
        subject = _idProvider.getSubject("Certificate#SERVER");
      }
    }
    catch(NoCredentialsException Ex){
    }

    // A missing identity for this side leaves subject null. Otherwise it takes the first
    // credential whose alias is set and whose usage suits this side: usage 1 is skipped for
    // clients and usage 0 for servers, and any other value serves both.
    if (subject != null){
      Iterator itr = subject.getPrivateCredentials(CertificateCredential.class).iterator();
      while(itr.hasNext()){
        CertificateCredential credential = (CertificateCredential)itr.next();
        short usage = credential.getUsage();
        String alias = credential.getAlias();

        // skip credentials meant only for the other side of the connection
        if (isClient){
          if (usage == 1){
            continue;
          }
        }
        else{
          if (usage == 0) {
            continue;
          }
        }

        if (alias != null){
          KeyStore ks = credential.getKeyStore();
          // Rebuilding the delegate here lets getPrivateKey and getCertificateChain resolve the
          // returned alias.
          if ((ks != null) && (_ks != ks)){
            _ks = ks;
            InitKeyManager(_ks, credential.getKeyPassword());
          }
          return alias;
        }
      }
    }

    // null makes the choose methods fall back to the delegate's own alias selection.
    return null;
  }
}
