/*
 * Exposes a javax.net.ssl.X509KeyManager through the com.sun.net.ssl X509KeyManager interface by
 * forwarding each call. The two alias choosers pass a null socket, since the older interface
 * carries none.
 */
package com.borland.security.provider.jsse;

import com.sun.net.ssl.X509KeyManager;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 *  Provides an implementation of the Sun version of X509KeyManager
 *  that delegates to the corresponding interface implementation in
 *  JSSE/MSSE.
 *
 * 
 */
public class SunX509KeyManager
implements X509KeyManager
{
	
	public SunX509KeyManager(javax.net.ssl.X509KeyManager jsseKeyManager) {
		
		keyManagerDelegate = jsseKeyManager;
	}
	
      public String
   chooseClientAlias(String keyType, Principal[] issuers) {
   	
   	// The older interface gives a single key type, so it is wrapped in a one-element array for the
   	// javax client chooser.
   	return keyManagerDelegate.chooseClientAlias ((new String[]{keyType}), issuers, (Socket) null);
   }


      public String
   chooseServerAlias(String keyType, Principal[] issuers) {
   	
   	return keyManagerDelegate.chooseServerAlias (keyType, issuers, (Socket) null);
   }


      public X509Certificate[]
   getCertificateChain(String alias) {
   	return keyManagerDelegate.getCertificateChain (alias);
   }


      public String[]
   getClientAliases(String keyType, Principal[] issuers) {
   	return keyManagerDelegate.getClientAliases (keyType, issuers);
   }


      public PrivateKey
   getPrivateKey(String alias) {
   	return keyManagerDelegate.getPrivateKey (alias);
   }


      public String[]
   getServerAliases(String keyType, Principal[] issuers) {
   	return keyManagerDelegate.getServerAliases (keyType, issuers);
   }

   /**
    * Set once by the constructor and read by every method.
    */
   javax.net.ssl.X509KeyManager keyManagerDelegate;
}
