/*
 * Sets up and holds the ORB-wide security context: login, vault, run-as and SSL settings. The
 * constructor runs during ORB initialization. It captures the ORB and the provider and installs a
 * service resolver that returns this object. It also builds a shared-context facade that registers
 * itself as an initial reference. complete_init then reads the transport protocol and the login
 * realms, and takes an uninitialized SSLContext, a trust manager, a key manager and a SecureRandom
 * from the provider's secure sockets provider. post_init initializes that SSLContext with those
 * pieces, so the three steps must run in that order. Identity operations all forward to the
 * provider's identity services.
 */
package com.borland.security.core;

import com.borland.security.Context;
import com.borland.security.Wallet;
import com.borland.security.csiv2.SSLConnection;
import com.borland.security.shared.SecurityServiceProvider;
import com.borland.security.spi.NoCredentialsException;
import com.borland.security.spi.SecureSocketsProvider;
import com.mivotro.security.CORBAsec.PeerAuthenticationPolicy;
import com.mivotro.security.trust.TrustRepository;
import com.mivotro.vbroker.GIOP.ProtocolConnector;
import com.mivotro.vbroker.Logging.LogUtil;
import com.mivotro.vbroker.Logging.SimpleLogger;
import com.mivotro.vbroker.PortableInterceptor.ORBInitInfoExt;
import com.mivotro.vbroker.ProtocolEngine.Connection;
import com.mivotro.vbroker.interceptor.InterceptorManagerControlHelper;
import com.mivotro.vbroker.interceptor.ServiceResolverInterceptor;
import com.mivotro.vbroker.interceptor.ServiceResolverInterceptorManager;
import com.mivotro.vbroker.orb.DelegateImpl;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Principal;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitInfoPackage.InvalidName;

/**
 * A local (non-remote) CORBA object. It owns the SSL state and forwards identity work to the
 * security service provider given at construction.
 */
public class ContextImpl extends LocalObject implements Context  {

        /**
         * Package-visible so the current implementation's facade can read it directly. It stays
         * null until setCallbackHandler is called, and until then the handler-less login overloads
         * fail with NO_PERMISSION once they reach a realm.
         */
        CallbackHandler    _handler;
		private int             _logLevel = 4;
		private SimpleLogger    _logger = null;
        private ORB                   _orb;

        private SecurityServiceProvider     _secProvider;

        private SSLContext            _ctx;
        private TrustManager          _tm;
        private KeyManager            _km;

        private SecureRandom          _rnd;

        private String[]              _enabledCipherSuites;
        /**
         * Holds the peer authentication policy per thread. The ThreadLocal object itself is handed
         * to a TrustRepository trust manager, so a policy set on one thread is seen only by that
         * thread's handshakes.
         */
        private ThreadLocal           _pamtls = new ThreadLocal();
        private String                _protocol = "TLS";
        /**
         * Holds the login realms parsed from a comma-separated property. Because it is a HashSet,
         * duplicates collapse and login(CallbackHandler) visits realms in no particular order.
         */
        private Set                   _loginRealms = new HashSet();

        /**
         * Runs while the ORB is initializing. If any initial reference cannot be resolved, the
         * InvalidName becomes INITIALIZE. The cast to ORBInitInfoExt assumes the ORB supplies that
         * extended init info.
         */
        public ContextImpl(ORBInitInfo info, SecurityServiceProvider sec) {
          try {
                PropertyManager pmgr = (PropertyManager)info.resolve_initial_references("VBPropertyManager");
				_logger = (SimpleLogger) info.resolve_initial_references("VBLogger");
				String logLev = pmgr.getString("vbroker.security.logLevel", "WARNING");
				_logLevel = LogUtil.StringToNumber(logLev);
				_orb = (ORB) ((ORBInitInfoExt)info).orb();
				_secProvider = sec;
				ServiceResolverInterceptorManager mgr = (ServiceResolverInterceptorManager)
						InterceptorManagerControlHelper.narrow(info.resolve_initial_references("VisiBrokerInterceptorControl")).get_manager("ServiceResolver");

				// The resolver ignores the requested operation name and always hands back this
				// same context instance.
				mgr.add("VBSecurityContext", new ServiceResolverInterceptor() {
					public org.omg.CORBA.Object resolve(String op){
				         return ContextImpl.this;
					}
				});

                // registers itself as the shared security context
                SharedContextImpl simpl = new SharedContextImpl(info);
          } catch (InvalidName ex) {
                throw new INITIALIZE("Could not initialize");
          }
        }

        /**
         * Does nothing here. Setup is split between the constructor and complete_init.
         */
        public void pre_init(ORBInitInfo info) {

        }

		/**
		 * Any failure here, including a provider that cannot supply the protocol, is rethrown as
		 * INITIALIZE with the original message appended. The SSLContext obtained here is still
		 * uninitialized until post_init.
		 */
		public void complete_init(ORBInitInfo info) {
           try {
             PropertyManager pmgr = (PropertyManager)info.resolve_initial_references("VBPropertyManager");
             _protocol = pmgr.getString("vbroker.security.transport.protocol", "TLS");
             String realms = pmgr.getString("vbroker.security.login.realms", null);
             if(realms != null) {
               realms.trim();
               StringTokenizer st = new StringTokenizer(realms, ",", false);
               // The token count is taken once, then exactly that many tokens are consumed. Empty
               // tokens between commas are skipped by StringTokenizer, so "a, b,,a " yields the
               // set {a, b}.
               for(int x = st.countTokens(); x-- > 0;) {
                     _loginRealms.add(st.nextToken().trim());
               }
             }

             SecureSocketsProvider prov = _secProvider.getSecureSocketsProvider();
             _ctx = prov.getInstance(_protocol);

            _tm = prov.getTrustManager();

            _km = prov.getKeyManager();

            // Only a TrustRepository trust manager receives the per-thread policy holder. Other
            // trust managers never see setPeerAuthPolicy values.
            if(_tm instanceof TrustRepository)
              ((TrustRepository)_tm).setPeerAuthModeTLS(_pamtls);

            _rnd = prov.getSecureRandom();

           } catch (Exception e) {
                throw new INITIALIZE("Error initializing SecurityContext "+e.getMessage());
           }
        }

        /**
         * Initializes the shared SSLContext and installs its socket factory as the JVM-wide
         * default for HttpsURLConnection, so HTTPS connections opened later use the same key and
         * trust managers. It depends on complete_init having set _ctx, _tm and _km.
         */
        public void post_init(ORBInitInfo info) {
              _ctx = initSSLContext(_ctx);
              SSLSocketFactory f = _ctx.getSocketFactory();
              HttpsURLConnection.setDefaultSSLSocketFactory(f);
        }

        public void login() {
          login(_handler);
        }

        /**
         * Logs in to every configured realm with the given handler. With no realms configured this
         * does nothing, even if the handler is null. Otherwise the first realm throws
         * NO_PERMISSION for a null handler, and realms already processed stay logged in.
         */
        public void login(CallbackHandler handler) {
          for(Iterator i = _loginRealms.iterator(); i.hasNext();) {
              String realm = (String)i.next();
              login(realm, handler);
          }
        }

        public void login(String realm) {
          login(realm, _handler);
        }


        public void login(String realmName, CallbackHandler handler) {
          if(handler == null) throw new NO_PERMISSION("No callback handler set");
          _secProvider.getIdentityServicesProvider().login(realmName, handler);
        }

        public void login(Wallet[] wallets, boolean client) {
              login(wallets);
		}

        public void login(Wallet wallet) {
              _secProvider.getIdentityServicesProvider().login(wallet);
        }

        /**
         * Wallets are logged in in array order. An exception from one wallet stops the loop, and
         * earlier wallets remain logged in.
         */
        public void login(Wallet[] wallets) {
          for(int i = 0; i < wallets.length; i++) {
              login(wallets[i]);
          }
        }

		public void login(InputStream in, byte[] passphrase) {
			loadVault(in, passphrase);
		}

        /**
         * Any exception from the provider is replaced by NO_PERMISSION, and the original message
         * is not carried over.
         */
        public void loadVault(InputStream in, byte[] passphrase) {
          try {
            _secProvider.getIdentityServicesProvider().loadVault(in, passphrase, false);
          } catch (Exception e) {
              throw new NO_PERMISSION("Could not read Subject from the Vault");
          }
        }

		/**
		 * Returns null when the realm has no credentials, because getSubject turns
		 * NoCredentialsException into null.
		 */
		public Principal getPrincipal(String realm) {
			Subject sub = getSubject(realm);
			if(sub == null) return null;

			return _secProvider.getIdentityServicesProvider().getPrincipal(sub);
		}

		public Subject  getSubject(String domain)
		{
			try {
				return _secProvider.getIdentityServicesProvider().getSubject(domain);
			} catch (NoCredentialsException e) {
				return null;
			}
		}

        public void logout() {
          _secProvider.getIdentityServicesProvider().logout();
        }

		public void logout(String domain) {
          _secProvider.getIdentityServicesProvider().logout(domain);
		}

		public void  setCallbackHandler(CallbackHandler handler)
		{
			_handler = handler;
		}

        /**
         * Note that the provider takes the passphrase first and the stream second. A failure
         * becomes BAD_PARAM with the exception's text appended.
         */
        public void generateVault(OutputStream out, byte[] passphrase) {
          try {
            _secProvider.getIdentityServicesProvider().genVault(passphrase, out);
          } catch (Exception e) {
			throw new BAD_PARAM("Could not create Vault from the subject"+e);
          }
        }

        /**
         * Authenticates the wallet into a Subject, then returns the provider's wrapped principal
         * for it. import_wallet follows the same pattern through importIdentity instead.
         */
        public Principal authenticate(Wallet wallet) {
          Subject sub = authenticateUser(wallet);
          return _secProvider.getIdentityServicesProvider().getWrappedPrincipal(sub);
        }

        public Subject authenticateUser(Wallet wallet) {
          return _secProvider.getIdentityServicesProvider().authenticate(wallet);
        }

        public Subject importIdentity(Wallet wallet) {
          return _secProvider.getIdentityServicesProvider().importIdentity(wallet);
        }

        public Principal import_wallet(Wallet wallet) {
          return _secProvider.getIdentityServicesProvider().getWrappedPrincipal(importIdentity(wallet));
        }

        public void addRunAsIdentity(String runAsPrincipal, Wallet wallet) {
          _secProvider.getIdentityServicesProvider().addRunAsIdentity(runAsPrincipal, wallet);
        }

        public Subject getRunAsIdentity(String runAsPrincipal) {
          return _secProvider.getIdentityServicesProvider().getRunAsIdentity(runAsPrincipal);
        }

        public void removeRunAsIdentity(String runAsPrincipal) {
          _secProvider.getIdentityServicesProvider().removeRunAsIdentity(runAsPrincipal);
        }

        public List listRunAsIdentities() {
          return _secProvider.getIdentityServicesProvider().listRunAsIdentities();
        }

		/**
		 * A facade registered as an initial reference in its own constructor. Most methods forward
		 * to the enclosing context. The SSL-context getters, the anonymous identity, the provider
		 * and the per-thread peer policy are handled here directly.
		 */
		private class SharedContextImpl extends LocalObject implements com.borland.security.shared.Context {
            public SharedContextImpl(ORBInitInfo info) {
				try {
                     info.register_initial_reference("VBSharedSecurityContext", this);
                } catch (InvalidName ex) {}
            }
		    public void        login()
				    { ContextImpl.this.login(); }
			public  void           login(CallbackHandler h)
				    { ContextImpl.this.login(h); }
		    public void            login(Wallet[] w, boolean b)
				    { ContextImpl.this.login(w, b);  }
		    public void            login(Wallet[] wallets)
				    { ContextImpl.this.login(wallets); }
		    public void            login(Wallet wallet)
				    { ContextImpl.this.login(wallet);  }
            public void            login(String realmName)
				    { ContextImpl.this.login(realmName); }
		    public void login(String realmName, CallbackHandler handler)
				    { ContextImpl.this.login(realmName, handler); }

			/**
			 * Reading credentials from a stream counts as a login, so this maps to the same vault
			 * load as loadVault.
			 */
			public void           login(InputStream in, byte[] pass)
				    { ContextImpl.this.loadVault(in, pass);  }
			public void           loadVault(InputStream in, byte[] pass)
				    { ContextImpl.this.loadVault(in, pass);  }
			public Principal       getPrincipal(String domain)
				    { return ContextImpl.this.getPrincipal(domain); }

	 		public Subject            authenticateUser(Wallet wallet)
				    { return ContextImpl.this.authenticateUser(wallet); }

			public  Subject          getSubject(String domain)
				    { return ContextImpl.this.getSubject(domain); }

			public void            logout()
			        { ContextImpl.this.logout(); }

            public void            logout(String domain)
                    { ContextImpl.this.logout(domain); }
            public void            setCallbackHandler(CallbackHandler handler)
			        { ContextImpl.this.setCallbackHandler(handler); }
            public void            generateVault(OutputStream out, byte[] pass)
			        { ContextImpl.this.generateVault(out, pass); }
            public Principal       authenticate(Wallet wallet)
                    { return ContextImpl.this.authenticate(wallet); }
            public Principal       import_wallet(Wallet wallet)
            {
                  return ContextImpl.this.import_wallet(wallet);
            }
            public Subject       importIdentity(Wallet wallet)
            {
                  return ContextImpl.this.importIdentity(wallet);
            }

            public CallbackHandler getCallbackHandler() {
                    return ContextImpl.this._handler;
            }

            public SecurityServiceProvider getProvider() {
                return ContextImpl.this._secProvider;
            }

            public Principal getAnonymous() {
                return ContextImpl.this._secProvider.getIdentityServicesProvider().getWrappedPrincipal(getAnonymousSubject());
            }

            public Subject getAnonymousSubject() {
                return ContextImpl.this._secProvider.getIdentityServicesProvider().getAnonymous();
            }

			public SSLSession  getPeerSession(org.omg.CORBA.Object target) {
				return ContextImpl.this.getPeerSession(target);
			}

            public String[]   listAvailableCipherSuites(){
                    return ContextImpl.this.listAvailableCipherSuites();
            }


            public void         enableCipherSuites(String[] ciphersuites) {
                      ContextImpl.this.enableCipherSuites(ciphersuites);
            }

            public String[]   getEnabledCipherSuites(){
                return ContextImpl.this.getEnabledCipherSuites();
            }

            public void      setTrustManager(TrustManager tm) {
                   ContextImpl.this.setTrustManager(tm);
            }

            public TrustManager   getTrustManager() {
                   return ContextImpl.this.getTrustManager();
            }

            public SecureRandom   getSecureRandom() {
                   return ContextImpl.this.getSecureRandom();
            }

             public void         setSecureRandom(SecureRandom rnd){
                    ContextImpl.this.setSecureRandom(rnd);
             }

            /**
             * Stores the policy for the calling thread only. The trust repository reads it through
             * the same ThreadLocal during that thread's handshakes.
             */
            public void setPeerAuthPolicy(PeerAuthenticationPolicy policy){
                _pamtls.set(policy);
            }

            /**
             * Builds a fresh SSLContext from the provider on every call and initializes it with
             * the same key manager, trust manager and random as the client context. The server
             * side therefore never shares _ctx. Failures are printed and rethrown as INITIALIZE.
             */
            public SSLContext getServerSSLContext() {
               SecureSocketsProvider prov = ContextImpl.this._secProvider.getSecureSocketsProvider();

               try {
                  SSLContext ctx = prov.getInstance(_protocol);
                  return ContextImpl.this.initSSLContext(ctx);
               } catch (Exception e) {
                  e.printStackTrace();
                  throw new INITIALIZE("Error initializing server SSLContext "+e.getMessage());
               }
            }

            /**
             * Re-runs init on the shared _ctx with the current managers and random, so a trust
             * manager set through setTrustManager applies to contexts obtained after that change.
             */
            public SSLContext getSSLContext() {
                 return ContextImpl.this.initSSLContext(_ctx);
            }

            public void addRunAsIdentity(String runAsPrincipal, Wallet wallet) {
                    ContextImpl.this.addRunAsIdentity(runAsPrincipal, wallet);
            }

            public Subject getRunAsIdentity(String runAsPrincipal) {
                return ContextImpl.this.getRunAsIdentity(runAsPrincipal);
            }

            public void removeRunAsIdentity(String runAsPrincipal) {
                    ContextImpl.this.removeRunAsIdentity(runAsPrincipal);
            }

            public List listRunAsIdentities() {
                return ContextImpl.this.listRunAsIdentities();
            }
        }

        /**
         * Client-side view of the SSL session that the ORB has already opened to the given target
         * object.
         */
        public SSLSession  getPeerSession(org.omg.CORBA.Object target) {
		   return getConnection(target).getPeerSession();
		}

		/**
		 * Finds the ORB delegate for the target, its underlying protocol connector, and that
		 * connector's existing connection. Any failure on the way becomes INTERNAL. A missing
		 * connection becomes INITIALIZE, and a non-SSL connection becomes BAD_OPERATION.
		 */
		private SSLConnection getConnection(org.omg.CORBA.Object target) {
			if(target == null) throw new BAD_PARAM("Null objref");
			Connection con = null;
			DelegateImpl di = _orb.getDelegate(target);
			try {
			   ProtocolConnector connector = (ProtocolConnector) di.realConnector(target);
			   con = connector.connection(target);
			} catch (Throwable t) { throw new INTERNAL("Could not get client connection."); }
			if(con == null) throw new INITIALIZE("The connection has not been established yet.");

			if(!(con instanceof SSLConnection)) throw new BAD_OPERATION("Current only valid in an SSL Connection");
            return (SSLConnection) con;
		}

        /**
         * A new generator is created only when the provider supplied none or setSecureRandom(null)
         * was called. It is seeded with 20 bytes from generateSeed. initSSLContext reads _rnd
         * directly, and SSLContext.init falls back to a default source when it is null.
         */
        public SecureRandom getSecureRandom() {
                if(_rnd == null) {
                  _rnd = new SecureRandom();
                  _rnd.setSeed(_rnd.generateSeed(20));
                }
                return _rnd;
        }

        public void setSecureRandom(SecureRandom rnd) {
                _rnd = rnd;
        }

        public TrustManager getTrustManager() {
                return _tm;
        }

        /**
         * The manager must be an X509TrustManager, otherwise the next initSSLContext fails with
         * ClassCastException. Contexts that are already initialized are not changed.
         */
        public void         setTrustManager(TrustManager tm) {
                _tm = tm;
        }

         /**
          * Lists what the shared context's socket factory supports. This needs _ctx to be
          * initialized (post_init), since SSLContext.getSocketFactory throws IllegalStateException
          * before init.
          */
         public String[]   listAvailableCipherSuites(){
                 SSLSocketFactory fa =  _ctx.getSocketFactory();
                 return fa.getSupportedCipherSuites();
         }


         /**
          * Keeps the caller's array reference as given. getEnabledCipherSuites returns that same
          * array, or null if nothing was set.
          */
         public void         enableCipherSuites(String[] ciphersuites) {
                  _enabledCipherSuites = ciphersuites;
         }

         public String[]   getEnabledCipherSuites(){
             return _enabledCipherSuites;
         }

        /**
         * Wraps the single trust manager and key manager in one-element X509 arrays, so non-X509
         * managers throw ClassCastException here. The same ctx is initialized in place and
         * returned. KeyManagementException becomes INITIALIZE.
         */
        private SSLContext initSSLContext(SSLContext ctx) {
                org.omg.CORBA.Object obj = null;
                TrustManager[] tms = new X509TrustManager[]{(X509TrustManager)_tm};
                KeyManager[] kms = new X509KeyManager[]{(X509KeyManager)_km};

                try {
                  ctx.init(kms, tms, _rnd);
                } catch (java.security.KeyManagementException e) {
                  throw new INITIALIZE("Error initializing SSLContext "+e.getMessage());
                }
                return ctx;
        }

}
