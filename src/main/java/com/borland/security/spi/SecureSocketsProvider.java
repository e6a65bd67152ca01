package com.borland.security.spi;

import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Gives the key and trust managers and the SSL contexts of the secure transport.
 */
public interface SecureSocketsProvider {
	public void initialize(Map context);

	public void Init();

	public void InitKeyManager(KeyStore keystore, char[] password);

	public void InitTrustManager(KeyStore keystore);

	public TrustManager getTrustManager();

	public KeyManager getKeyManager();

	public SecureRandom getSecureRandom();

	public SSLContext getInstance(String protocol);

	public SSLContext getInstance(String protocol, Provider provider);

	public SSLContext getInstance(String protocol, String provider);
}
