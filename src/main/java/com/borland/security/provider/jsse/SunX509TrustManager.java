/*
 * Turns the throwing checks of a javax.net.ssl.X509TrustManager into the boolean answers of the
 * com.sun.net.ssl interface.
 */
package com.borland.security.provider.jsse;

import com.sun.net.ssl.X509TrustManager;

import java.security.cert.X509Certificate;

/**
 *  Provides an implementation of the Sun version of X509TrustManager
 *  that delegates to the corresponding interface implementation in
 *  JSSE/MSSE.
 *
 * 
 */
public class SunX509TrustManager
implements X509TrustManager
{
	
	public SunX509TrustManager(javax.net.ssl.X509TrustManager jsseTrustManager) {
		trustManagerDelegate = jsseTrustManager;
	}
	
      public boolean
   isClientTrusted(X509Certificate[] chain) {
   	
   	// The fixed auth type "UNKNOWN" is passed because these methods receive none. Only a
   	// CertificateException maps to false; other runtime exceptions propagate.
   	try { trustManagerDelegate.checkClientTrusted (chain, "UNKNOWN"); return true; }
   	catch (java.security.cert.CertificateException e) { return false; }
   }

      public boolean
   isServerTrusted(X509Certificate[] chain) {
   	try { trustManagerDelegate.checkServerTrusted (chain, "UNKNOWN"); return true; }
   	catch (java.security.cert.CertificateException e) { return false; }
   }


      public X509Certificate[]
   getAcceptedIssuers() {
   	return trustManagerDelegate.getAcceptedIssuers();
   }

    javax.net.ssl.X509TrustManager trustManagerDelegate;
}
