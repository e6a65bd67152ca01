/*
 * Acts as the server-side CSIv2 request interceptor. For each incoming request it picks the
 * quality-of-protection settings, finds the transport peer from gatekeeper or SSL certificates,
 * and decodes the SASContextBody in service context 15. It then authenticates the client or reuses
 * an established client context, and sets the peer and caller subjects on the shared security
 * Current. State for one request lives in a ServerSecContext on a per-thread stack:
 * receive_request_service_contexts pushes it, receive_request uses it to establish access-control
 * privileges, and revoke_privileges pops it from every sending point. Per-connection state (the
 * connection peer and accepted client context ids with their message digests) lives in a
 * ServerConnectionContext stored on the GIOP protocol connection, and it is locked while read or
 * updated. Each rejection becomes NO_PERMISSION; non-local requests that carried context 15 also
 * get a CompleteEstablishContext or ContextError reply context.
 */
package com.borland.security.csiv2;

import com.borland.security.provider.CertificateWallet;
import com.borland.security.shared.AccessControlContext;
import com.borland.security.shared.AuthorizationDomain;
import com.borland.security.shared.Current;
import com.borland.security.shared.IdentityServicesProvider;
import com.borland.security.shared.SecurityServiceProvider;
import com.borland.security.support.gatekeeper.Manager;
import com.borland.security.support.gatekeeper.ServerHelper;
import com.borland.security.util.CertUtil;
import com.borland.security.util.KeyUtil;
import com.borland.security.util.MinorCodes;
import com.mivotro.security.CORBAsec.BackCompatHelper;
import com.mivotro.vbroker.GIOP.GiopProtocolAdapter;
import com.mivotro.vbroker.Logging.LogUtil;
import com.mivotro.vbroker.Logging.SimpleLogger;
import com.mivotro.vbroker.PortableInterceptor.ORBInitInfoExt;
import com.mivotro.vbroker.ProtocolEngine.Connection;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnection;
import com.mivotro.vbroker.interceptor.VBIServerRequestInfo;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.orb.ServerThreadInfo;
import com.mivotro.vbroker.poa.POACurrentImpl;
import com.mivotro.vbroker.properties.PropertyManager;

import java.security.cert.X509Certificate;
import java.util.LinkedList;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.security.auth.Subject;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.INV_POLICY;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.PolicyManager;
import org.omg.CORBA.PolicyManagerHelper;
import org.omg.CSI.CompleteEstablishContext;
import org.omg.CSI.ContextError;
import org.omg.CSI.EstablishContext;
import org.omg.CSI.GSSTokenHolder;
import org.omg.CSI.MTEstablishContext;
import org.omg.CSI.MTMessageInContext;
import org.omg.CSI.MessageInContext;
import org.omg.CSI.SASContextBody;
import org.omg.CSI.SASContextBodyHelper;
import org.omg.IOP.Codec;
import org.omg.IOP.CodecFactory;
import org.omg.IOP.CodecFactoryPackage.UnknownEncoding;
import org.omg.IOP.ENCODING_CDR_ENCAPS;
import org.omg.IOP.Encoding;
import org.omg.IOP.ServiceContext;
import org.omg.PortableInterceptor.ForwardRequest;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ServerRequestInfo;
import org.omg.PortableInterceptor.ServerRequestInterceptor;
import org.omg.PortableServer.Servant;

/**
 * Apart from _gatekeeperHelper, which is filled lazily, every field is set at construction;
 * per-request data goes only through the thread-local _ctx stack.
 */
public class CSIV2ServerRequestInterceptor
        extends LocalObject
        implements ServerRequestInterceptor, MinorCodes {

    /**
     * Key under which getConnectionContext stores and finds the ServerConnectionContext on the
     * ProtocolConnection.
     */
    public static final String _connectionState = "ServerConnectionContext";

    private ORB                       _orb;

    /**
     * CDR encapsulation codecs for minor versions 0, 1 and 2; the SAS body is decoded, and every
     * reply context encoded, with _codec12.
     */
    private Codec                     _codec10;
    private Codec                     _codec11;
    private Codec                     _codec12;

    private SecurityServiceProvider   _provider;
    private IdentityServicesProvider  _idProvider;

    /**
     * _current holds the peer subject, the caller stack and the SSL peer session that this
     * interceptor reads, sets and clears around each request.
     */
    private Current                   _current;
    private POACurrentImpl            _poaCurrent;
    private org.omg.PortableInterceptor.Current _piCurrent;
    private BackCompatHelper _helper;
    private ServerHelper _gatekeeperHelper;

    /**
     * When true, a request whose peer is missing or anonymous after SAS processing is rejected,
     * even if a transport certificate identity exists.
     */
    private boolean _requireUPIdentity;

    private PolicyManager _policymgr = null;

    private int _logLevel;
    private SimpleLogger _logger;

    /**
     * Default GSS token for every new context, so CompleteEstablishContext and ContextError get an
     * empty, non-null token unless authentication returns one.
     */
    private static final byte[] _emptySeq = new byte[0];


    /**
     * Per-request security state, created in receive_request_service_contexts and read until
     * revoke_privileges or the failure path pops it.
     */
    private class ServerSecContext {

            /**
             * mic marks a MessageInContext request, which gets no CompleteEstablishContext reply;
             * found_sas is set once context 15 is present, and only then is any reply context
             * added.
             */
            transient boolean mic = false;
            transient boolean found_sas = false;
            transient long client_context_id = 0;
            transient byte[] gss_token = _emptySeq;
            
            /**
             * Set by receive_request and handed back by revoke_privileges, so the same objects are
             * used when the privileges are revoked.
             */
            transient AccessControlContext acc=null;
            transient AuthorizationDomain _authz=null;
            transient ServerQoPConfig qop;
            /**
             * Status copied into a ContextError if the request is rejected; steps set it before a
             * call that may fail and reset it to zero once that call succeeds.
             */
            transient int ec_major= 0;
            transient int ec_minor= 0;
            /**
             * True when this request pushed a caller onto _current, which means revoke_privileges
             * must pop it.
             */
            transient boolean pop = false;
    }

    /**
     * Pushes a fresh context; getContext reads and popContext removes the newest, so a request
     * dispatched while another is active on the same thread gets its own entry.
     */
    private ServerSecContext newContext() {
        ServerSecContext ctx = new ServerSecContext();
        ((LinkedList) _ctx.get()).addLast(ctx);
        return ctx;
    }

    private ServerSecContext getContext() {
        return (ServerSecContext) ((LinkedList) _ctx.get()).getLast();
    }

    /**
     * getLast and removeLast throw NoSuchElementException when this thread's stack is empty.
     */
    private ServerSecContext popContext() {
        return (ServerSecContext) ((LinkedList) _ctx.get()).removeLast();
    }

    /**
     * Each thread gets its own LinkedList, used as a stack of ServerSecContext objects.
     */
    private ThreadLocal _ctx = new ThreadLocal() {
        public Object initialValue() {
            return new LinkedList();
        }
    };

    /**
     * Properties are read in seconds and stored in milliseconds; they stay zero when the TSS is
     * stateless and are passed to each new ServerConnectionContext.
     */
    private long _TTL = 0; //idle TTL
    private long _period = 0; //period between sweeps
    private int _threshold = 0;   //# of Established in excess   before sweep
    /**
     * Also sets the stateful flag sent in CompleteEstablishContext for a non-zero client context
     * id.
     */
    private boolean _stateful = true;

    /**
     * Resolves the ORB services in a fixed order and updates name before each lookup, so an
     * InvalidName failure reports the reference that could not be resolved; an unknown codec
     * encoding also becomes INTERNAL.
     */
    public CSIV2ServerRequestInterceptor(ORBInitInfo info,
                                         CodecFactory factory,
                                         SecurityServiceProvider sp) {

        _orb = (ORB) ((ORBInitInfoExt) info).orb();
        _provider = sp;
        String name = "VBLogger";
              
        try {
	    _logger =(SimpleLogger) _orb.resolve_initial_references(name);
            name = "VBPropertyManager";
            PropertyManager pm = (PropertyManager) _orb.resolve_initial_references("VBPropertyManager");
            
            // With default properties a stateful TSS gets a TTL of 600000 ms, a period of 60000 ms
            // and a threshold of 3; a stateless one keeps all three at zero.
            _stateful =  pm.getBoolean("vbroker.security.TSS.stateful", true);
    
            if (_stateful) {
                _TTL =  pm.getInt("vbroker.security.TSS.authenticationTimeToLive", 600) * 1000;
                _period =  pm.getInt("vbroker.security.TSS.sweepPeriod", 60) * 1000;
                _threshold = pm.getInt("vbroker.security.TSS.sweepThreshold", 3);
            }

            // check for log level before logging everything.
            _logLevel = LogUtil.StringToNumber(pm.getString("vbroker.security.logLevel", "WARNING"));
            _requireUPIdentity = pm.getBoolean("vbroker.security.server.requireUPIdentity", false);

            name = "VBSharedSecurityCurrent";
            _current = (Current) _orb.resolve_initial_references(name);
            
            name = "POACurrent";
            _poaCurrent = (POACurrentImpl) 
              org.omg.PortableServer.CurrentHelper.narrow(_orb.resolve_initial_references(name));
            name = "PICurrent";
            _piCurrent = org.omg.PortableInterceptor.CurrentHelper.narrow(_orb.resolve_initial_references(name));
             
            name = "ORBPolicyManager";           
            _policymgr    = PolicyManagerHelper.narrow(_orb.resolve_initial_references(name));
            
            _codec10  = factory.create_codec(new Encoding(ENCODING_CDR_ENCAPS.value, (byte) 1, (byte) 0));
            _codec11  = factory.create_codec(new Encoding(ENCODING_CDR_ENCAPS.value, (byte) 1, (byte) 1));
            _codec12  = factory.create_codec(new Encoding(ENCODING_CDR_ENCAPS.value, (byte) 1, (byte) 2));

            _idProvider = sp.getIdentityServicesProvider();
           // The helper supplies peer and caller subjects when a request carries no context 15.
           _helper =  new com.mivotro.security.CORBAsec.BackCompatHelper(_orb, _idProvider, _logLevel, _logger);  

        } catch (InvalidName inv) {
           throw new INTERNAL("Could not resolve " + name);
        } catch(UnknownEncoding ue) {
           throw new INTERNAL("Could not create codec " + ue);
        }
    }

    /**
     * Local requests carry no credentials; they skip the peer reset and never get a ContextError
     * reply.
     */
    private boolean is_local(ServerRequestInfo ri) {
	if( ((VBIServerRequestInfo) ri).is_local()) {
	    return true;
        }
	return false;
    }


    /**
     * The same policy type is also read straight from the server policy in
     * receive_request_service_contexts.
     */
    private static int[] servQoPType = {1447646098};

    /**
     * Reads the ORB-level override for the QoP policy type. Any failure, including an empty
     * override list that makes the [0] index throw, ends in a freshly built default config.
     */
    private ServerQoPConfig getDefaultQoP() {
        ServerQoPConfig qop;

        try {
                org.omg.CORBA.Policy qopval= _policymgr.get_policy_overrides(servQoPType)[0];
                qop = ((ServerQoPPolicy)qopval).config();
           } catch (Exception ex) {
                ServerQoPConfigDefaultFactory factory= new ServerQoPConfigDefaultFactory();
                qop = factory.createConfig(false,(short)1, (short)3,true,null,null);
	   }
        return qop;
    }

    /**
     * Nothing to release; per-request state is dropped by revoke_privileges.
     */
    public void destroy() {
    }

    /**
     * Runs first for each request and pushes its context. On success the context stays for
     * receive_request and revoke_privileges. Any NO_PERMISSION adds a ContextError for non-local
     * calls, pops the context and is rethrown.
     */
    public void receive_request_service_contexts(ServerRequestInfo ri)
            throws ForwardRequest {

       ServerSecContext ctx = newContext();

       // The loop never repeats: each path ends in break or a throw, so break serves as an early
       // exit that leaves the context on the stack.
       for(;;) {

       try {
       try {
          //Obtain ServerQoPConfig from the server policy, falling back to the ORB default.

          try {
             // A POA-level policy wins; INV_POLICY means none is set, and the ORB default is used.
             ServerQoPPolicy qopval= (ServerQoPPolicy) ri.get_server_policy(1447646098);
             ctx.qop = qopval.config();

          } catch (INV_POLICY bad) {
               ctx.qop = getDefaultQoP();
          }

          // Disabled security skips every check; revoke_privileges then only pops the context.
          if(ctx.qop.disable) break;

	  if (is_local(ri)) {
               //No credentials travel on a local call: use the anonymous identity
               // unless the client must supply one.

               if (_current.getCallerPrincipal() == null) {
                  // An existing caller is left in place; with none, trustInClient rejects the
                  // call, otherwise anonymous is pushed and marked for popping.
                  if (ctx.qop.trustInClient) {
                     if (_logLevel >= 1)
	                   _logger.log(1, null, "Anonymous client attempted access", null, null);

                      throw new NO_PERMISSION("No Identity" , 1447174912, CompletionStatus.COMPLETED_NO);
                  }
                  _current.pushCaller(_idProvider.getAnonymous());
                  ctx.pop = true;
               }
               break;
          }
          else {   
               // Clears any peer and callers left on the Current by earlier use of the thread, so
               // only this request's contexts set them.
               Subject p =  _current.getPeerSubject();
               if (p != null) {
                    _current.setPeer(null);
               }

               //consume calling context to prevent propagation of foreign calling context
               Subject s = _current.popCaller();
               while (s != null) {
                   s  = _current.popCaller();
               }
	  }

          //Require a secure transport when confidentiality is configured;
          // getPeerSession() fails on connections without one.
          try {
	          if (ctx.qop.transport == 1) {
                    _current.getPeerSession();
                }
          } catch (BAD_OPERATION bad) {
              throw new NO_PERMISSION("Server requires secure connections", 1447174769, CompletionStatus.COMPLETED_NO);
          }
	
          // Stays null unless an EstablishContext arrives.
          byte[] identityDigest = null;

           ServerConnectionContext  ConnCtx = getConnectionContext();

           // Transport identity from certificates; it is also the fallback peer when the SAS layer
           // yields none.
           Subject connectionPS = getConnectionPrincipal(ri);
           if (connectionPS == null &&
              (ctx.qop.requiredIdentityType == 2 ||
               ctx.qop.requiredIdentityType == 4)) {
             
              // Rejections up to here leave the status at zero and found_sas false, so
              // processContextError adds no reply context.
              throw new NO_PERMISSION("Transport identity missing or not trusted" , 1447174689,  CompletionStatus.COMPLETED_NO);
         }  

	  Subject peerSubject=null, callerSubject=null;
          org.omg.CSI.AuthorizationElement[] authzTok=null;
          boolean needAuthz = false;     
          boolean isBackCompatPeer = false;

	  try {

		// get_request_service_context raises BAD_PARAM when context 15 is absent; any BAD_PARAM in
		// this block leads to the back-compat branch.
		ServiceContext sc = ri.get_request_service_context(15);

                ctx.found_sas =  true;
		byte[] _ms = sc.context_data;
		// The body is always decoded with the version 1.2 codec, whatever the request's GIOP
		// version.
		SASContextBody tb = SASContextBodyHelper.extract(_codec12.decode_value(_ms,
					SASContextBodyHelper.type()));

		switch (tb.discriminator()) {
		case MTEstablishContext.value:

                    EstablishContext msg = tb.establish_msg();
                    // The MD5 digest of the whole context ties a cached client_context_id to the
                    // exact message that established it.
                    ctx.client_context_id  = msg.client_context_id;

                    //check for msg replay.
                    identityDigest= KeyUtil.md5_digest(sc.context_data);

                    //check for previous acceptance
                    //on receive 
                    // must lock ConnCtx first to prevent interleaving of establish fragments
                    //
                    boolean recv_fragment = false;
               
                    synchronized (ConnCtx) {      
                      try {
                          // If the id was accepted before, the cached connection peer and asserted
                          // caller are reused and no authentication runs.
                          peerSubject = ConnCtx.getConnectionPrincipal();
                          callerSubject = ConnCtx.acceptEstablishContextId(msg.client_context_id, identityDigest);
                      }
                      catch (NO_PERMISSION no) {
                          // A non-zero id rejected with this minor code is refused outright with
                          // status 3/1; any other rejection, or any rejection of id 0, falls
                          // through to full authentication.
                          if (msg.client_context_id != 0 && no.minor == 1447174916) {
                              ctx.ec_major = 3;
                              ctx.ec_minor = 1;
                            throw no;
                          } else {
                              // not accepted before: authenticate the establish message
                              recv_fragment = true;
                          }
                      }
                    }

                    if (recv_fragment) {
                        // The holder lets gss_accept_context replace the token with one to send
                        // back to the client.
                        GSSTokenHolder tokenH = new GSSTokenHolder(msg.client_authentication_token);
                        try {
                           peerSubject = _idProvider.gss_accept_context(tokenH);
                        }
                        catch (javax.security.auth.login.LoginException lex) {
                           ctx.ec_major = 1;
                           ctx.ec_minor = 1;
                           throw new NO_PERMISSION("Invalid evidence" , 1447175168, CompletionStatus.COMPLETED_NO);
                        }
                        finally {
                            // Only a new, non-null token replaces the empty default, and it is
                            // kept even when authentication fails, so the ContextError carries it.
                            if (tokenH.value != null &&
                                (tokenH.value != msg.client_authentication_token)) {
                                ctx.gss_token = tokenH.value;
                            }
                        }

                        //Identity token: the asserted caller.
			callerSubject = _idProvider.gss_import_identity(msg.identity_token);

                        //Authorization tokens
                        authzTok = msg.authorization_token;
                        // Only a freshly authenticated establish message needs authorization
                        // import and connection registration.
                        needAuthz = true;
                    }
                    break;
                case MTMessageInContext.value:
                    MessageInContext msg1 = tb.in_context_msg();
                    ctx.client_context_id  = msg1.client_context_id;
                    // Status 4/1 is preset so a rejection by acceptMessageInContext reports it,
                    // and it is cleared once the message is accepted.
                    ctx.ec_major = 4;
                    ctx.ec_minor = 1;

                    synchronized (ConnCtx) {
                        peerSubject = ConnCtx.getConnectionPrincipal();
                        callerSubject = ConnCtx.acceptMessageInContext(msg1);
                    }
                    ctx.ec_major = 0;
                    ctx.ec_minor = 0;
                    ctx.mic = true;
                    break;
                default:
                // Any other discriminator is rejected with status 2/1.
                ctx.ec_major = 2;
                ctx.ec_minor = 1;    
		throw new NO_PERMISSION("Invalid mechanism" , 1447174913, 
						   CompletionStatus.COMPLETED_NO);
		}
	    } catch (BAD_PARAM bp) {
		//back compat.
                ctx.client_context_id  = 0;

                // Either subject may be null. A helper-supplied peer keeps the request from being
                // registered on the connection, and a caller triggers authorization import with no
                // token list.
                peerSubject = _helper.getBackCompatPeer(ri); //userID/password
                callerSubject =  _helper.getBackCompatCaller(ri);  //authorization element.

                if (peerSubject != null) isBackCompatPeer = true; 
                if (callerSubject != null) needAuthz = true; 
                authzTok = null;
	    }


            //Anonymous is the anonymousIdentity.  
            if ((peerSubject == null) || 
                (peerSubject == _idProvider.getAnonymous())) {

                //If this ORB requires a UP Identity
                if (_requireUPIdentity) {

                    // A missing or anonymous SAS peer is rejected here before any transport
                    // identity is considered.
                    ctx.ec_major =  1;
                    ctx.ec_minor = 1;
                    throw new NO_PERMISSION("UP Identity required" , 1447174914, CompletionStatus.COMPLETED_NO);
                } else if (connectionPS == null) {
                   // Without a transport identity, trustInClient rejects; otherwise the peer stays
                   // missing or anonymous and becomes anonymous below.
                   if (ctx.qop.trustInClient) {
                       ctx.ec_major = 1;
                       ctx.ec_minor = 1;
                       if (_logLevel >= 1)
                          _logger.log(1, null, "Anonymous client attempted access", null, null);

                       throw new NO_PERMISSION("No Identity" , 1447174912, CompletionStatus.COMPLETED_NO);
                   }
                } else  
	            peerSubject = connectionPS;

            } 

            // From here peerSubject is never null.
            if( peerSubject==null ) peerSubject = _idProvider.getAnonymous();

            if (needAuthz) {
                Subject upTokPeer = null, tokCaller = null;

                // Example: with asserted caller C and authenticated peer P, tokens are imported
                // for C with P as peer; with no caller they are imported for P alone.
                if (callerSubject == null) {//authorization elements apply to the peer
                   tokCaller = peerSubject;
                } else {
                   tokCaller = callerSubject;
                   upTokPeer = peerSubject;
                }

                // A false result rejects with status major 1, and the minor code itself is used as
                // the status minor.
                if (!_idProvider.import_authorization_elements(authzTok, tokCaller, upTokPeer)) {
                    int minor = 1447174401;
                    ctx.ec_major =  1;
                    ctx.ec_minor = minor;
                    throw new NO_PERMISSION("Insufficient privilege" , minor, CompletionStatus.COMPLETED_NO);
                }
           }

           if (needAuthz) {
                //Register the established context on the connection
                // unless the peer came from back compat.
                ctx.ec_major = 3;
                ctx.ec_minor = 1;
                if (!isBackCompatPeer) {
                   synchronized (ConnCtx) {
                       try {
                              // Re-checked under the lock: if this id is already accepted nothing
                              // changes; otherwise the peer and asserted caller are stored for
                              // later requests on this connection that reuse client_context_id.
                              ConnCtx.acceptEstablishContextId(ctx.client_context_id, identityDigest);
                            }
                            catch (NO_PERMISSION no) {
                               ConnCtx.setConnectionPrincipal(peerSubject);
                               ConnCtx.addAssertedPrincipal(ctx.client_context_id, callerSubject, identityDigest);
                            }
                   }
                }
                ctx.ec_major = 0;
                ctx.ec_minor = 0;
           }

           // The peer is set for every request that gets this far; a caller is pushed only when
           // one was asserted, with pop marked first.
           _current.setPeer(peerSubject);

           if( callerSubject != null) {
                ctx.pop = true;
	        _current.pushCaller(callerSubject);
           }

           if (_logLevel >= 6) {
              _logger.info(null, "User " + (((callerSubject == null) ? peerSubject : callerSubject) + " calling " + ri.operation()));
           }

           // The CompleteEstablishContext reply is added only after every check has passed.
           processCompleteEstablishContext(ctx, ri);
           break;

        } catch (NO_PERMISSION ne) {
            // Already carries its status, so it is rethrown untouched to the outer handler.
            throw ne;
        } catch (org.omg.IOP.CodecPackage.TypeMismatch  tm) {
            ctx.ec_major =  0;
            ctx.ec_minor = 0;
	    throw new NO_PERMISSION("Could not decode context" , 1447174400, CompletionStatus.COMPLETED_NO);
        } catch (org.omg.IOP.CodecPackage.FormatMismatch ty) {
            ctx.ec_major = 0;
            ctx.ec_minor = 0;
	    throw new NO_PERMISSION("Could not decode context" , 1447174400, CompletionStatus.COMPLETED_NO);
        } catch (RuntimeException re) {
            // Any other runtime or checked failure, including encoding errors from
            // processCompleteEstablishContext, becomes NO_PERMISSION with zero status.
            ctx.ec_minor = 0;
            ctx.ec_major = 0;
	    throw new NO_PERMISSION("Unexpected exception on server " + re.getMessage() ,
                              1447174400, CompletionStatus.COMPLETED_NO);
        } catch (Throwable th) {
            ctx.ec_major = 0;
            ctx.ec_minor = 0;
	    throw new NO_PERMISSION("Unexpected exception on server " + th.getMessage() ,
                               1447174400, CompletionStatus.COMPLETED_NO);
        }
        } catch (NO_PERMISSION ne) {
            // Local calls get no ContextError; popping removes the context that this failed
            // request pushed.
            if (!is_local(ri)) {
              processContextError(ctx, ne, ri);
            }
            popContext();
            throw ne;
        }
      } //for (;;)
    }

      /**
       * Looks for the transport peer in this order: certificates forwarded by the gatekeeper, a
       * subject cached on the SSL connection, then the SSL session's peer certificates. Returns
       * null when none is found or the client did not authenticate.
       */
      private Subject getConnectionPrincipal(ServerRequestInfo ri) {

         //If gatekeeper is in effect and forwarding the call  any client certificate are extracted
         //  using the gatekeeper forwarding context.
         Subject s = null;
         X509Certificate[] peerCertChain = null;

         ServerHelper kh = getGatekeeperHelper();
         if (kh != null) {
             // A gatekeeper subject is not cached, because conn stays null on this path.
             peerCertChain = kh.extractTransportIdentity(ri);
             if (peerCertChain != null && peerCertChain.length > 0) {
                 s = _idProvider.importIdentity(new CertificateWallet(peerCertChain));
             }
         }

         Connection conn = null;
         // Check for a subject already cached on the SSL connection
         if ( s == null) {
            conn = ServerThreadInfo.instance(_orb).getConnection();
            if (conn != null && conn instanceof SSLConnection) {
                s = ((SSLConnection)conn).getPeerSubject();
                if (s != null) {
                    // A cached subject is returned at once, skipping certificate import.
                    return s;
                }
             }
         }

         if (s == null) {
             if (_current != null) {
                try {
                    SSLSession ses = _current.getPeerSession();
                    // Session certificates are converted to an X509 chain; an empty chain counts
                    // as no identity.
                    if (ses != null)
                        peerCertChain = CertUtil.convert(ses.getPeerCertificates());
                } catch (SSLPeerUnverifiedException unverified) {
                       //client did not authenticate
                       peerCertChain = null;
                } catch (BAD_OPERATION bo) {
                    //invalid connection or no SSL 
                       peerCertChain = null;
                }
             }

             if (peerCertChain != null && peerCertChain.length > 0) {
                   s = _idProvider.importIdentity(new CertificateWallet(peerCertChain));
             }
         }

         // Only a subject newly imported from the session reaches this line with an SSL
         // connection, so each connection is cached once.
         if (conn instanceof SSLConnection && s != null)  { //Cache the peer subject
                ((SSLConnection)conn).setPeerSubject(s);
         }

         return s;
      }

    /**
     * Runs once the servant is known. With an access manager configured, it resolves the object's
     * access policy and authorization domain and asks the domain to establish privileges for the
     * caller on _current. Every failure, including an empty context stack, becomes NO_PERMISSION,
     * and the context stays on the stack for a sending point to pop.
     */
    public void receive_request(ServerRequestInfo ri)
            throws ForwardRequest {
        try {

            ServerSecContext ctx = getContext();

            if (ctx.qop.disable) {

            } else if (ctx.qop.access_manager == null) {

            } else {
                Servant s = _poaCurrent.get_servant();
                ObjectAccessPolicy policy =
                    ctx.qop.access_manager.getAccessPolicy(s, ri.object_id(), ri.adapter_id());

                // Stored before the null check; revoke_privileges revokes only when it is
                // non-null.
                ctx._authz =
                    _provider.getAuthorizationDomain(ctx.qop.access_manager.domain());

                if(ctx._authz == null) {
                    if (_logLevel >= 6)
                      _logger.info(null, "Invalid Authorization Domain");

                    throw new NO_PERMISSION("Invalid Authorization Domain" , 1447175424, CompletionStatus.COMPLETED_NO);
                 }

                // establish access control context
                 ctx.acc  = new CorbaAccessControlContext(s, ri, policy);

                 if (!ctx._authz.establishPrivileges(_current, ctx.acc)) {
                        throw new NO_PERMISSION("Insufficient privileges for call" , 1447175424, CompletionStatus.COMPLETED_NO);
                 }
        }
       } catch (NO_PERMISSION ne) {
            throw ne;
       } catch (org.omg.PortableServer.CurrentPackage.NoContext nc) {
            throw new NO_PERMISSION("Internal error: No Context " , 1447174400, CompletionStatus.COMPLETED_NO);
       } catch (RuntimeException re) {
           throw new NO_PERMISSION("Internal error: Runtime Exception " + re.getMessage() , 
                          1447174400, CompletionStatus.COMPLETED_NO);
       } catch (java.lang.Error e) {
           throw new NO_PERMISSION("Internal error: Runtime Exception " + e.getMessage() , 
                          1447174400, CompletionStatus.COMPLETED_NO);

       }
   }

    /**
     * Every sending point ends the request the same way, by popping its context and undoing what
     * it set.
     */
    public void send_reply(ServerRequestInfo ri) {
        revoke_privileges(ri);
    }

    public void send_exception(ServerRequestInfo ri)
            throws ForwardRequest {
        revoke_privileges(ri);
    }

    public void send_other(ServerRequestInfo ri)
            throws ForwardRequest {
        revoke_privileges(ri);
    }

    public String name() {
        return ("CSIV2ServerRequestInterceptor");
    }

    /**
     * Returns at once for a MessageInContext request, a request without context 15, a oneway call,
     * or a forwarding gatekeeper POA whose helper expects no reply; otherwise it adds a
     * CompleteEstablishContext, replacing any existing context 15.
     */
    private void processCompleteEstablishContext(ServerSecContext ctx, ServerRequestInfo ri)
           throws org.omg.IOP.CodecPackage.InvalidTypeForEncoding {

        if (ctx.mic || (!ctx.found_sas)) return;
        //No reply for oneways.
        if (!ri.response_expected()) return; 
        
        if (isGatekeeperForwardingPOA(ri) && !getGatekeeperHelper().replyExpected()) return; 

        SASContextBody outb = new SASContextBody();

        // Example: client_context_id 0 always gives stateful false; id 42 on a stateful TSS gives
        // true.
        CompleteEstablishContext ec =
                new CompleteEstablishContext(ctx.client_context_id,
                   (ctx.client_context_id==0?false:_stateful), 
		   ctx.gss_token);

        outb.complete_msg(ec);

        Any any = _orb.create_any();
        SASContextBodyHelper.insert(any, outb);

        ri.add_reply_service_context( new ServiceContext(15, _codec12.encode_value(any)),true);
    }

    /**
     * A forwarding POA is recognised only by having a server policy of this type; INV_POLICY means
     * the policy is absent.
     */
    private boolean isGatekeeperForwardingPOA(ServerRequestInfo ri) {
       boolean forwardingPOA = false;
       //For forwarding get the policy.
        try {
            ri.get_server_policy(1447646099);
            forwardingPOA = true;
        } catch (INV_POLICY inv) {
        }

        return forwardingPOA;
    }


    /**
     * Builds the ContextError from the status and token collected in ctx; skipped for oneways,
     * requests without context 15 and forwarding POAs whose helper expects no reply.
     */
    private void processContextError(ServerSecContext ctx, NO_PERMISSION ne, ServerRequestInfo ri) {

       if (!ri.response_expected() || !ctx.found_sas) return;
       if (isGatekeeperForwardingPOA(ri) && !getGatekeeperHelper().replyExpected()) return; 

       SASContextBody outb = new SASContextBody();

       ContextError ce = new ContextError(ctx.client_context_id,
                                          ctx.ec_major,
                                          ctx.ec_minor,
                                          ctx.gss_token);

       outb.error_msg(ce);

       Any any = _orb.create_any();
       SASContextBodyHelper.insert(any, outb);
       try {
           ri.add_reply_service_context( new ServiceContext(15, _codec12.encode_value(any)),true);
       } catch (org.omg.IOP.CodecPackage.InvalidTypeForEncoding inv) {
           throw new INTERNAL("Invalid type for Encoding..");
       }
    }

    /**
     * Undoes the receive-time setup: it revokes privileges established by receive_request, pops
     * the caller this request pushed and clears the peer for remote calls. A disabled QoP set
     * nothing, so only the pop happens.
     */
    private void revoke_privileges(ServerRequestInfo ri) {

       try {
            ServerSecContext ctx = popContext();

            if (ctx.qop.disable) {

            } else {
               if ((ctx.qop.access_manager != null) && (ctx._authz != null)) {
                     ctx._authz.revokePrivileges(_current, ctx.acc);
               }
               if (ctx.pop) {
                  _current.getCallerPrincipal();
                  _current.popCaller();
               }

               // Local calls never set the peer, so it is left alone for them.
               if (!is_local(ri)) _current.setPeer(null);
            }
       }
      catch (RuntimeException re) {
         throw re;
      }   
    }

    /**
     * Returns this connection's context, creating and storing one on first use with the configured
     * TTL, threshold and period; it casts the current thread's protocol adapter to
     * GiopProtocolAdapter.
     */
    private ServerConnectionContext getConnectionContext() {
       ProtocolConnection pc = ((GiopProtocolAdapter)
                                  ServerThreadInfo.instance(_orb).getProtocolAdapter()).getProtocolConnection();

       Object obj = pc.getState(_connectionState);

       ServerConnectionContext sc = null;
       if (obj != null)
           sc = (ServerConnectionContext) obj;
       else { 
           sc = new ServerConnectionContext(_TTL, _threshold, _period);
           pc.setState(_connectionState, sc);
       }
       return sc;
    }

    /**
     * Caches the helper after the first successful lookup; when VBGatekeeperCSI is not registered
     * it returns null and the lookup is tried again on the next call.
     */
    private ServerHelper getGatekeeperHelper() {
      if (_gatekeeperHelper != null) return _gatekeeperHelper;
      
      try {
          org.omg.CORBA.Object m = _orb.resolve_initial_references("VBGatekeeperCSI");
            com.borland.security.support.gatekeeper.Manager manager = (Manager) m;
            _gatekeeperHelper = manager.getServerHelper();
        } catch (InvalidName bad) {
        }

     return _gatekeeperHelper;
    }
}
