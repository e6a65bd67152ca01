/*
 * Implements javax.net.ssl.X509KeyManager by delegating to a native key manager that
 * KeyManagerFactory builds over the current keystore. When an alias is chosen, certificate
 * credentials held by the identity services provider take priority. The constructor seeds the
 * native manager from the javax.net.ssl.keyStore system properties and logs the loaded wallet into
 * the security context. When getAlias picks a credential whose keystore differs from _ks, it
 * rebuilds _km from that keystore, so later getPrivateKey and getCertificateChain calls for the
 * returned alias read the right store.
 */
package com.borland.security.provider.jsse;

import com.borland.security.Context;
import com.borland.security.provider.CertificateCredential;
import com.borland.security.provider.CertificateWallet;
import com.borland.security.shared.Current;
import com.borland.security.shared.IdentityServicesProvider;
import com.borland.security.spi.NoCredentialsException;
import com.mivotro.vbroker.Logging.SimpleLogger;

import java.io.FileInputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Set;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.security.auth.Subject;

/**
 *  Provides an implementation of the JSSE/MSSE 1.4 version of X509KeyManager
 *  that replaces the default native implementation of X509KeyManager to
 *  respect the precedence of keystores as dictated by Visi.
 *
 * 
 */
public class Visi14X509KeyManager
implements X509KeyManager
{

	/**
	 * The current must be non-null because its provider is read at once. The closing
	 * InitKeyManager call gives _km a value before any alias lookup.
	 */
	public Visi14X509KeyManager(Current c, Context ctx, SimpleLogger l, int level) {
		
		_current = c;
		_idProvider = _current.getProvider().getIdentityServicesProvider();
		_context = ctx;
		
		_logger = l;
		_logLevel = level;
		
		this.InitKeyManager (null, null);
   }
	
	/**
	 * Every exception is printed rather than thrown, so on failure _km keeps its earlier value
	 * while _ks still becomes the given keystore. With a null keystore and no
	 * javax.net.ssl.keyStore property, the factory is initialized with null. Only the first
	 * X509KeyManager the factory returns is kept.
	 */
	public void
   InitKeyManager(java.security.KeyStore ks, char[] passwd) {
	   
		try {
			CertificateWallet wallet = null;
			
			if (ks == null) {
				try {
					String keyStore = System.getProperty ("javax.net.ssl.keyStore");
				    String keyStoreType = System.getProperty ("javax.net.ssl.keyStoreType", java.security.KeyStore.getDefaultType ());
				    if (keyStore != null) {
						String st = System.getProperty ("javax.net.ssl.keyStorePassword");
						// The store is opened with the property password, while a caller-supplied
						// passwd, when present, is what the wallet and the factory receive.
						if (passwd == null && st != null) passwd = st.toCharArray ();
				    	java.security.KeyStore sks = java.security.KeyStore.getInstance (keyStoreType);
						FileInputStream fis = new FileInputStream (keyStore);
						try {
							sks.load (fis, st == null ? null : st.toCharArray ());
						} finally {
							fis.close ();
						}
						ks = sks;
				
					    wallet = new CertificateWallet (ks, passwd);
					    try {
					    // A failed login is printed, and the loaded keystore is still used.
					    _context.login (wallet);
					    }catch (Exception e) {
							e.printStackTrace ();
						}
					}
				}catch (Exception e){ e.printStackTrace (); }
			}

	    	KeyManagerFactory kmf =
	    		KeyManagerFactory.getInstance (KeyManagerFactory.getDefaultAlgorithm());

			if (kmf != null)
				kmf.init (ks, passwd);
			KeyManager kms[] = kmf.getKeyManagers ();
			
			if (kms != null) {
				for (int i = 0; i < kms.length; i++) {
					if (kms[i] instanceof X509KeyManager) {
						_km = (X509KeyManager)kms[i];
						break;
					}
				}
			}				
	    }catch (Exception e) { e.printStackTrace (); }
			
	    _ks = ks;
    }
	
	public X509KeyManager
	getNativeKeyManager () {
		
		return _km;
	}

      public String[]
   getClientAliases(String keyType, Principal[] issuers) {
   	
   	return _km.getClientAliases (keyType, issuers);
   }


      public String[]
   getServerAliases(String keyType, Principal[] issuers) {
   	
   	return _km.getServerAliases (keyType, issuers);
   }


      public PrivateKey
   getPrivateKey(String alias) {
   	
   	return _km.getPrivateKey (alias);
   }


      public  X509Certificate[]
   getCertificateChain(String a) {
   	return _km.getCertificateChain (a);
   }


      /**
       * A null key type list returns null at once. Otherwise a matching credential alias wins, and
       * the native chooser is the fallback.
       */
      public String
   chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
   	
   	String a = null;
   	if (keyType == null)
   		return null;
   	a = getAlias (true, keyType);
   	if (a == null) //if we could not get one, use the default
   		a = _km.chooseClientAlias (keyType, issuers, socket);
   	return a;
   }
   
   /**
    * Uses the first CertificateCredential of the subject and, when pass is given, writes its key
    * password into pass[0] as an out parameter.
    */
   private KeyStore getKeyStore(Subject subject, char[][] pass) {
	   if(subject == null) {
		   return null;
	   }
	   // The credential class is loaded once and cached in the static field.
	   Iterator creds = subject.getPrivateCredentials( certificateCredentialClass == null ?
								(Class)(certificateCredentialClass = classForName("com.borland.security.provider.CertificateCredential")) : certificateCredentialClass).iterator();
	   if(creds.hasNext()) {
		   CertificateCredential cred = (CertificateCredential)creds.next();
		   if(pass != null) {
			   pass[0] = cred.getKeyPassword();
		   }
		   return cred.getKeyStore();
	   }
	   return null;
   }

   /**
    * Skips credentials without an alias, usage 1 for client lookups and usage 0 for server
    * lookups. A credential passes when its first certificate's key algorithm equals one of keyAlgs
    * ignoring case, such as "rsa" against {"RSA"}. If the chain cannot be read or is empty, no
    * algorithm check is made and the credential passes. The first passing credential in the set's
    * iteration order is returned.
    */
   private String getAlias(boolean client, String[] keyAlgs) {
	   Subject subject = null;

	   try {
		   if(client) {
			   subject = _idProvider.getSubject("Certificate#CLIENT");
		   }
		   else {
			   subject = _idProvider.getSubject("Certificate#SERVER");
		   }
	   } catch (NoCredentialsException ncex) {}	// will return null
	   if(subject == null) {
		   return null;
	   }

	   Set creds = subject.getPrivateCredentials( certificateCredentialClass == null ?
								(Class)(certificateCredentialClass = classForName("com.borland.security.provider.CertificateCredential")) : certificateCredentialClass);
	   for (Iterator iterator = creds.iterator();
			iterator.hasNext();) {
		   CertificateCredential cred = (CertificateCredential) iterator.next();
		   short usage = cred.getUsage();
		   String alias = cred.getAlias();
		   if (alias == null || (client && usage == 1) || (!client && usage == 0)) {
			   continue;
		   }
		   KeyStore ks = cred.getKeyStore();
		   Certificate[] certs = null;
		   try {
			   certs = ks.getCertificateChain(alias);
		   }
		   catch (Exception ex) {
		   }
		   if (certs != null && certs.length > 0) {
			   String pubKeyAlg = certs[0].getPublicKey().getAlgorithm();
			   if (keyAlgs != null) {
				   boolean algMatches = false;
				   for (int i = 0; i < keyAlgs.length; ++i) {
					   if (pubKeyAlg.equalsIgnoreCase(keyAlgs[i])) {
						   algMatches = true;
						   break;
					   }
				   }
				   if (!algMatches)
					   continue;
			   }
		   }
		   // Rebuilding here makes the native manager serve keys for the alias that is about to be
		   // returned.
		   if (ks != null && _ks != ks) {
			   _ks = ks;
			   InitKeyManager(_ks, cred.getKeyPassword());
		   }
		   return alias;

	   }
	   return null;
   }

   public String
   chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
	   String a = null;

	   // The single key type is wrapped for getAlias, and the native chooser is the fallback.
	   a = getAlias (false, new String[] { keyType });
	   if (a == null)
		   a = _km.chooseServerAlias (keyType, issuers, socket);
	   return a;
   }

   /**
    * Does the same rebuild as getAlias, driven by the first credential of the given subject.
    */
   private void verifyKeyStore(Subject subject) {
	   char[][] pass = new char[1][];
	   KeyStore kstore = getKeyStore( subject, pass);
	   if( kstore != null && _ks != kstore ) {
      	_ks = kstore;
      	InitKeyManager( _ks, pass[0] );
	   }
   }
	
	private Current _current;
	private Context _context;
	private IdentityServicesProvider _idProvider;
      private SimpleLogger	_logger;
      private int	_logLevel = 4;
      
      private X509KeyManager _km;
      private java.security.KeyStore _ks;
    static Class certificateCredentialClass;

   /**
    * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers need no try
    * block.
    */
   static Class classForName(String className ) {

      try {
         return Class.forName(className);
      } catch( ClassNotFoundException cex ) {
         throw new NoClassDefFoundError( cex.getMessage());
      }
   }

}
