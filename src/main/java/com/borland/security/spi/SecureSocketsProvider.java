package com.borland.security.spi;

import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Gives the key and trust managers and the SSL contexts of the secure transport.
 */
public interface SecureSocketsProvider {
	public TrustManager getTrustManager();

	public KeyManager getKeyManager();

	public SecureRandom getSecureRandom();

	public SSLContext getInstance(String protocol);
}
