package com.borland.security;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Principal;
import java.security.SecureRandom;
import java.util.List;

import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;

/**
 * The security Context of an ORB: logins and logouts, wallets, the vault, run-as identities
 * and the SSL settings.
 */
public interface Context extends org.omg.CORBA.LocalInterface {
  void login();
  void login(CallbackHandler handler);
  void login(String realm);
  void login(String realmName, CallbackHandler handler);
  void login(Wallet[] wallets, boolean client);
  void login(Wallet wallet);
  void login(Wallet[] wallets);
  void login(InputStream in, byte[] passphrase);
  void loadVault(InputStream in, byte[] passphrase);
  void generateVault(OutputStream out, byte[] passphrase);
  Principal getPrincipal(String realm);
  Subject getSubject(String domain);
  void logout();
  void logout(String domain);
  void setCallbackHandler(CallbackHandler handler);
  Principal authenticate(Wallet wallet);
  Subject authenticateUser(Wallet wallet);
  Subject importIdentity(Wallet wallet);
  Principal import_wallet(Wallet wallet);
  SSLSession getPeerSession(org.omg.CORBA.Object target);
  String[] listAvailableCipherSuites();
  void enableCipherSuites(String[] ciphersuites);
  String[] getEnabledCipherSuites();
  TrustManager getTrustManager();
  void setTrustManager(TrustManager tm);
  SecureRandom getSecureRandom();
  void setSecureRandom(SecureRandom rnd);
  void addRunAsIdentity(String runAsPrincipal, Wallet wallet);
  Subject getRunAsIdentity(String runAsPrincipal);
  void removeRunAsIdentity(String runAsPrincipal);
  List listRunAsIdentities();
}
