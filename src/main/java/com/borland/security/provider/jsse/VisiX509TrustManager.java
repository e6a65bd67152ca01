/*
 * Decides whether a peer's X.509 certificate chain is trusted, both for JSSE handshakes
 * (checkClientTrusted/checkServerTrusted) and for the repository-style
 * isClientTrusted/isServerTrusted calls. The constructor tries to load a key store from the given
 * file, logging any failure, then hands it to InitTrustManager. That method falls back to the
 * javax.net.ssl system properties or the JRE's jssecacerts/cacerts files, builds a JSSE trust
 * manager from the store, and keeps both. Certificates added or removed through the repository
 * methods change the key store, and they reach the JSSE manager only after refresh() rebuilds it.
 * isTrusted combines the per-thread peer authentication policy, the store size, the JSSE manager's
 * verdict and the CRL list.
 */
package com.borland.security.provider.jsse;

import com.borland.security.util.CertUtil;
import com.mivotro.security.CORBAsec.PeerAuthenticationPolicy;
import com.mivotro.security.trust.TrustRepository;
import com.mivotro.vbroker.Logging.SimpleLogger;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.TrustManagerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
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

import javax.net.ssl.X509TrustManager;

/**
 * VisiX509TrustManager, a <code>X509TrustManager</code> and Visigenic <code>TrustRepository</code>
 * is the object used by JSSE subsystem and Iiop trust repositories to determine trust of a peer
 */
public class VisiX509TrustManager implements X509TrustManager,
TrustRepository
{
	/**
	 * JSSE trust manager consulted once the store holds entries; set to null when building it
	 * fails.
	 */
	private com.sun.net.ssl.X509TrustManager _tm;
	/**
	 * CRLs checked against every certificate of a chain; entries are cast to X509CRL when checked
	 * or listed.
	 */
	private ArrayList _crls;
	/**
	 * Store whose size picks the path in isTrusted: null or empty means chains are accepted unless
	 * the policy or the CRLs reject them.
	 */
	private KeyStore _ts;
	private SimpleLogger _logger;
	private int _logLevel;

	/**
	 * Holds a PeerAuthenticationPolicy per thread, read on each trust decision.
	 */
	private ThreadLocal _mode;

    /**
     * When no trust store property is set, whether to fall back to the JRE's own trust files.
     */
    private boolean _defaultJSSETrust;

    VisiX509TrustManager(SimpleLogger logger, int logLevel,boolean jsseTrust, String trustFile )
    {
		_crls = new ArrayList();
		_logger = logger;
		_logLevel = logLevel;
		KeyStore ts = null;
		_defaultJSSETrust = jsseTrust;
		FileInputStream file = null;

        try
		{
			// A null trustFile leaves ts null, so InitTrustManager looks for a store through
			// system properties or JRE defaults.
			if (trustFile != null) //if not default trusts, we use the tusfile given
			{
				file = new FileInputStream(trustFile);
				ts = KeyStore.getInstance(KeyStore.getDefaultType());
				// Loading with a null password reads the entries without checking the store's
				// integrity.
				ts.load(file,null);
			}
		}
		catch (FileNotFoundException ex1) {
            alert("Trust KeyStore file "+trustFile+" not found." +
                  "Proceeding with null KeyStore...");
		}
		catch (SecurityException ex2) {
			alert("Read Access Denied to Trust KeyStore file "+trustFile);
		}
		catch (KeyStoreException ex3) {
			alert("Trust KeyStore "+trustFile+" could not be initialized, " +
						"proceeding with default...");
		}
		catch (CertificateException ex4) {
			alert("One or more certificates in Trust KeyStore "+trustFile+" are"+
										  " invalid,Proceeding with default...");
		}
		catch (Exception ex5) {
						alert("Trust KeyStore "+trustFile+" could not be loaded,"+
										 " proceeding with default...");
        }
        finally {
            // The stream is closed whether or not loading succeeded.
            if (file != null)
                try { file.close(); } catch (IOException exClose) {}
        }
        // Runs even after a logged failure; ts may then be null or a store whose load did not
        // complete.
        InitTrustManager(ts);
    }


    //allows change of JSSE manager at runtime
	public void setNativeTrustManager(com.sun.net.ssl.X509TrustManager tm)
	{
		_tm = tm;
	}



	public com.sun.net.ssl.X509TrustManager getNativeTrustManager()
	{
		return _tm;
	}




/**
 * InitTrustManager - builds the JSSE trust manager from the given key store,
 * or from the system trust store settings if none is given
 */
	public void InitTrustManager(KeyStore ts)
	{
		TrustManagerFactory tmFact;

		try
		{
			if(ts==null)
            {
                FileInputStream file = null;
                String trustStore;
                // An explicit javax.net.ssl.trustStore property takes precedence over the JRE
                // default files.
                if( (trustStore = System.getProperty("javax.net.ssl.trustStore"))==null)
                //if no trust store file specified by property
                {
					if (_defaultJSSETrust)
					{
                        String jh;
                        if ((jh=System.getProperty("java.home"))!=null)
                        {
                            String security=
                                 jh + File.separatorChar+"lib"+
                                 File.separatorChar+"security"+File.separatorChar;
                            try{
                                // jssecacerts is preferred; cacerts is tried only if it cannot be
                                // opened.
                                file = new FileInputStream(security+"jssecacerts");
                            }
                            catch(Exception ex)
                            {
                                try{
                                    file = new FileInputStream(security+"cacerts");
                                }
                                catch(Exception ex1)
                                {
                                    file = null;
                                }
                            }
                        }
                     }
                }
			else //if property find file
                {
                    try {
                        file = new FileInputStream(trustStore);
                    }
                    catch(Exception ex)
                    {
                        file = null;
                    }
				}
						String trustType = null;
					
						// The store type comes from javax.net.ssl.trustStoreType, or the platform
						// default type if that property is unset.
						if (System.getProperty("javax.net.ssl.trustStoreType") == null)
							trustType = KeyStore.getDefaultType();
						else
							trustType = System.getProperty("javax.net.ssl.trustStoreType");

						String trustPass = null;

						trustPass = System.getProperty("javax.net.ssl.trustStorePassword");

						try {
							ts = KeyStore.getInstance(trustType);
							// When no file was found, file is null and load creates an empty
							// store, so isTrusted then accepts any chain apart from the policy and
							// CRL checks.
							ts.load(file, (trustPass == null) ? null : trustPass.toCharArray());
						} finally {
							if (file != null)
								file.close();
						}
            }
			// Builds the JSSE manager from ts and keeps the first manager of the com.sun.net.ssl
			// X509 type.
			tmFact = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm());
			if (tmFact != null)
				tmFact.init(ts);
			TrustManager tms[] = tmFact.getTrustManagers();
			if (tms != null) {
				for (int x=0;x<tms.length;x++)
				{
					if (tms[x] instanceof com.sun.net.ssl.X509TrustManager)
					{
						_tm = (com.sun.net.ssl.X509TrustManager)tms[x];
						break;
					}
				}
			}
		}
		catch(Exception ex)
		{
			// Any failure leaves _tm null, so a later check against a non-empty store fails with
			// "Trust manager not initialized".
			ex.printStackTrace();
			alert("Trust manager could not be initialized");
			_tm = null;
		}
		// _ts is updated even when building the manager failed.
		if (_ts != ts)
            _ts = ts;

    }

	/**
	 * Callers store the policy for the current thread in this ThreadLocal before a handshake;
	 * isTrusted reads it on that same thread.
	 */
	public void setPeerAuthModeTLS(ThreadLocal mode)
	{
		_mode = mode;
	}

    ///// implement TrustRepository interface

	public void add(CRL crl)
	{
		// Nulls are ignored; the same CRL can be added twice.
		if(crl != null)
		_crls.add(crl);
	}

	public void remove(CRL crl)
	{
		// Removes only the first equal entry.
		if (crl != null && _crls.contains(crl))
		_crls.remove(_crls.indexOf(crl));
	}

    //refresh JSSE trust manager with current _ts
	public void refresh()
	{
	        // Rebuilds _tm so certificates added to or removed from _ts affect the JSSE verdict.
	        InitTrustManager(_ts);
	}

	public void add(Certificate cert)
	{
		if (cert == null)
		return;
		try
		{

			// A certificate already in the store keeps its alias and is set again under it.
			String alias = _ts.getCertificateAlias(cert);
			if (alias == null)
			{
				if (cert instanceof X509Certificate)
				{
					X509Certificate x509 = (X509Certificate)cert;
					// subject alternative name extension

					byte[] ext = x509.getExtensionValue("2.5.29.17");
					// The alias is the raw extension bytes as a string, or otherwise issuer and
					// subject names joined, e.g. "CN=Root:CN=Server"; errors are printed and
					// swallowed.
					if (ext != null)
						alias = new String(ext);
					else
						alias = x509.getIssuerDN().getName()+":"+x509.getSubjectDN().getName();
				}
				else
					alias = cert.toString();
			}
			_ts.setCertificateEntry(alias,cert);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void remove(Certificate cert)
	{
		try
		{
			if (cert != null)
			{

			String alias = _ts.getCertificateAlias(cert);
				if (alias != null)
					_ts.deleteEntry(alias);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}


	public X509Certificate[] listCertificates()
	{
		try
		{
			Enumeration e = _ts.aliases();
			ArrayList list = new ArrayList();
			while (e.hasMoreElements())
			{
				String alias = (String)e.nextElement();
				// Only trusted-certificate entries are listed; key entries are skipped.
				if (_ts.isCertificateEntry(alias))
				{
					list.add(_ts.getCertificate(alias));
				}
			}
			return (X509Certificate[])list.toArray(new X509Certificate[0]);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// Returns null rather than an empty array when the store cannot be read.
		return null;
	}

	public X509Certificate[] listRoots()
	{
		X509Certificate[] certs = (_tm == null) ? new X509Certificate[0] : _tm.getAcceptedIssuers();
		ArrayList list = new ArrayList();
		for (int x=0;x<certs.length;x++)
		{
			// A certificate counts as a root when its subject and issuer names are equal.
			if (certs[x].getSubjectDN().equals(certs[x].getIssuerDN()))
				list.add(certs[x]);
		}
		return (X509Certificate[])list.toArray(new X509Certificate[0]);
	}

	public X509CRL[] listCRLs()
	{
		// toArray throws ArrayStoreException if any stored CRL is not an X509CRL.
		return (X509CRL[])_crls.toArray(new X509CRL[0]);
	}


	public X509Certificate[] getAcceptedIssuers()
	{
		return (_tm == null) ? new X509Certificate[0] : _tm.getAcceptedIssuers();
	}

	/////// Peer authentication routines

	public boolean isClientTrusted(X509Certificate[] chain)
	{

		try
		{
			boolean b = isTrusted(chain,true);

			return b;
		}
		catch(CertificateException ex)
		{
			// A CertificateException from the checks is reported as untrusted instead of being
			// thrown.
			return false;
		}

	}

	public boolean isServerTrusted(X509Certificate[] chain)
	{
		try
		{
			boolean b = isTrusted(chain,false);

			return b;
		}
		catch(CertificateException ex)
		{
			return false;
		}
	}

	/////// X509TrustManager interface methods

	 public void checkClientTrusted(X509Certificate[] x509certificates, String authType)
	 throws CertificateException
	 {

		 //apply the same peer authentication rules as isClientTrusted
		 if (!isTrusted(x509certificates, true))
			 throw new CertificateException("Client certificate chain not trusted");
	 }

	 public void checkServerTrusted(X509Certificate[] x509certificates, String authType)
	 throws CertificateException
	 {
		 //apply the same peer authentication rules as isServerTrusted
		 if (!isTrusted(x509certificates, false))
			 throw new CertificateException("Server certificate chain not trusted");
	 }

   // Helpers for authentication

   private void alert(String msg)
   {
		// Always logs at level 1, whatever _logLevel holds.
		_logger.log(1,null,msg,null,null);
   }




   private boolean isTrusted(X509Certificate[] chain, boolean client) throws CertificateException
   {
		return isTrusted(chain,client,null);
   }

   private boolean isTrusted(X509Certificate[] chain, boolean client, String authlevel) throws CertificateException
   {

		boolean trust;
		int size = 0;
		//any cert is trustworthy if nothing is known
		if (_ts != null)
		{
			try
			{
				size = _ts.size();
			}catch(KeyStoreException ex){
				return failTrust("Trust KeyStore not initialized");
			}

		}

		// With no store or an empty one, trust starts as true and only the policy and CRLs can
		// revoke it.
		trust = ( size == 0 ) ? true : false;

		PeerAuthenticationPolicy peerPolicy = (_mode == null) ? null :
		(PeerAuthenticationPolicy)_mode.get();
		short mode;

		if ( peerPolicy != null)
		{
			mode = peerPolicy.value();
			// An empty chain is accepted for mode values 0, 1 and 2 and rejected for any other
			// mode.
			if (chain.length == 0)
			{
				if ( mode != 0 &&
					 mode != 1 &&
					 mode != 2)
				{
					alert("No certificates Received");
					return false;
				}
				//no chain sent, but policy set to only check if
				//receive negotiation succeeded
				return true;

			}

			// these modes only validate the chain and check it against the CRLs
			if ( mode == 0 ||
				mode == 3 ||
				mode == 1 )
			{
				try
				{
					CertUtil.checkCertificateChain(chain);
				}
				catch(CertificateExpiredException ex1)
				{
					return failTrust("Peer Certificate Expired");
				}
				catch(CertificateNotYetValidException ex2)
				{
					return failTrust("Peer Certificate Not Yet valid");
				}
				catch(Exception ex3)
				{
					return failTrust("Unable to verify peer Certificate chain");
				}
				if(!isChainTrustedByCRLs(chain))
				{
					return failTrust("Revoked certificate found in chain");
				}
				return true;
			}
			// if Trust is required after validation and no trusted certs are present
			// deny authentication
			if(mode == 4)
				if(trust && _crls.size() == 0)
					return failTrust("No Trusted certificates or CRLs found for REQUIRE_AND_TRUST");

		}

		// Remaining modes, and the case with no policy, use the JSSE verdict when the store has
		// entries; e.g. three stored certificates, no CRLs and no policy give exactly
		// _tm.isServerTrusted(chain).
		if ( _ts != null && size != 0)
		{
			if (_tm == null)
				return failTrust("Trust manager not initialized");
			trust = (client) ? _tm.isClientTrusted(chain) : _tm.isServerTrusted(chain);
		}
		trust = trust && isChainTrustedByCRLs(chain);
		if (!trust)
		alert("Peer Untrusted");
		return trust;

   }

   private boolean failTrust(String reason)
   {
		// Logs the specific reason first, then the generic refusal.
		alert(reason);
		alert("Not Trusting peer");
		return false;

   }
   
   
   private boolean isChainTrustedByCRLs(X509Certificate[] chain)
   {
		if (_crls.size() == 0)
		return true;

		// Every certificate is checked against every CRL; the first revoked one is logged by
		// subject and ends the check.
		for (int x=0;x<chain.length;x++)
		{
			for (int y=0;y<_crls.size();y++)
			{       
					if (((X509CRL)_crls.get(y)).isRevoked(chain[x]))
					{
						String msg = chain[x].getSubjectDN().getName() + " is revoked";
						alert(msg);
						return false;
					}
			}
   		}
   		return true;

   }

 }
