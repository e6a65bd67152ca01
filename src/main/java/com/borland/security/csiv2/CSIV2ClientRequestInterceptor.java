package com.borland.security.csiv2;

import com.borland.security.shared.Current;
import com.borland.security.shared.IdentityServicesProvider;
import com.borland.security.shared.SecurityServiceProvider;
import com.borland.security.spi.NoDelegatePermissionException;
import com.borland.security.spi.Target;
import com.borland.security.support.gatekeeper.ClientHelper;
import com.borland.security.support.gatekeeper.Manager;
import com.borland.security.util.MinorCodes;
import com.mivotro.vbroker.GIOP.ProtocolConnector;
import com.mivotro.vbroker.Logging.LogUtil;
import com.mivotro.vbroker.Logging.SimpleLogger;
import com.mivotro.vbroker.PortableInterceptor.ORBInitInfoExt;
import com.mivotro.vbroker.PortableInterceptor.SystemExceptionHelper;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnection;
import com.mivotro.vbroker.interceptor.VBIClientRequestInfo;
import com.mivotro.vbroker.orb.DelegateImpl;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;

import java.util.LinkedList;

import javax.security.auth.Destroyable;
import javax.security.auth.Subject;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.INV_POLICY;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.Policy;
import org.omg.CORBA.SetOverrideType;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TRANSIENT;
import org.omg.CSI.CompleteEstablishContext;
import org.omg.CSI.ContextError;
import org.omg.CSI.EstablishContext;
import org.omg.CSI.SASContextBody;
import org.omg.CSI.SASContextBodyHelper;
import org.omg.IOP.Codec;
import org.omg.IOP.CodecFactory;
import org.omg.IOP.CodecFactoryPackage.UnknownEncoding;
import org.omg.IOP.CodecPackage.FormatMismatch;
import org.omg.IOP.CodecPackage.TypeMismatch;
import org.omg.IOP.Encoding;
import org.omg.IOP.ServiceContext;
import org.omg.PortableInterceptor.ClientRequestInfo;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.ForwardRequest;
import org.omg.PortableInterceptor.ORBInitInfo;

/**
 * CSIV2ClientRequestInterceptor
 */
public class CSIV2ClientRequestInterceptor extends LocalObject implements ClientRequestInterceptor, MinorCodes {
  public final static String _connectionState = "ClientConnectionContext";



  /**
   * Data structure use to maintain a per method invocation context on a thread basis
   */
  private class ClientSecContext {
    transient Subject caller;
    transient boolean processed = false;
    transient ClientConnectionContext connectionContext;
    transient TargetMechInfo authInfo;
    transient ProtocolConnection protocolConnection;
    transient CSIV2MessageToken establishToken = null;
    transient boolean messageInContext = false;
  }

  private ORB _orb;
  private int _slotId;
  private Codec _codec10;
  private Codec _codec11;
  private Codec _codec12;
  private IdentityServicesProvider _idProvider;
  private int _logLevel;
  private SimpleLogger _logger;
  private int _defaultRetryCount;
  private Current _current;
  private ClientHelper _gatekeeperHelper;
  private boolean _clearCredentialsOnFailure = false;
  private boolean _strict;


  private ThreadLocal retryCount = new ThreadLocal() {
    public Object initialValue() {
	  return new IntHolder(0);

    }
  };


  private ClientSecContext newContext() {
    ClientSecContext context = new ClientSecContext();
    ((LinkedList) _ctx.get()).addLast(context);
    return context;
  }

  private ClientSecContext popContext() {
    return (ClientSecContext) ((LinkedList) _ctx.get()).removeLast();
  }

  private ThreadLocal _ctx = new ThreadLocal() {
    public Object initialValue() {
      return new LinkedList();
    }
  };

  public CSIV2ClientRequestInterceptor(ORBInitInfo info, CodecFactory factory, SecurityServiceProvider provider) throws UnknownEncoding {

    _orb = (ORB) ((ORBInitInfoExt) info).orb();
    try {
      // resolve Logger
      _logger = (SimpleLogger) _orb.resolve_initial_references("VBLogger");
      PropertyManager mgr = (PropertyManager) _orb.resolve_initial_references("VBPropertyManager");
      _logLevel = LogUtil.StringToNumber(mgr.getString("vbroker.security.logLevel", "WARNING"));
      _current = (Current) _orb.resolve_initial_references("VBSharedSecurityCurrent");
      _defaultRetryCount = mgr.getInt("vbroker.security.authentication.retryCount", 3) - 1;
      _clearCredentialsOnFailure = mgr.getBoolean("vbroker.security.authentication.clearCredentialsOnFailure", false);
      _strict = mgr.getBoolean("vbroker.security.CSS.strict", false);
    } catch (InvalidName ex) {
    }

    _slotId = info.allocate_slot_id();
    _codec10 = factory.create_codec(new Encoding((short) 0, (byte) 1, (byte) 0));
    _codec11 = factory.create_codec(new Encoding((short) 0, (byte) 1, (byte) 1));
    _codec12 = factory.create_codec(new Encoding((short) 0, (byte) 1, (byte) 2));
    _idProvider = provider.getIdentityServicesProvider();
  }

  private boolean is_local(ClientRequestInfo info) {
    if (((VBIClientRequestInfo) info).is_local()) return true;
    return false;
  }

/*
+---------------------------------------------+
| START Interceptor methods                   |
+---------------------------------------------+
*/
  /**
   * Here is where the interceptor adds priv cred and auth cred to the request
   */
  public void send_request(ClientRequestInfo info) throws ForwardRequest {
    try {
      ClientSecContext context = newContext();
      org.omg.CORBA.Object object = info.target();
      context.caller = _current.getInvocationSubject();
      Object authenticator = null; // false if there is to authentication needed
      if (!is_local(info) || context.caller == null) {
        try {
          AuthenticationInfo authInf = (AuthenticationInfo) object._get_policy(1447646100);
          context.authInfo = authInf.getAuthInfo();
          if (context.authInfo != null) authenticator = context.authInfo.getAuthContext();
          if (authenticator != Boolean.FALSE) {
            // Check to make sure our authenticator is valid, we cache these, use of them cn go wrong.
            if (authenticator instanceof Destroyable) {
              if (((Destroyable) authenticator).isDestroyed()) {
                Target target = _idProvider.get_target(authenticator);
                authenticator = _idProvider.get_usable_authenticator(target);
                if (authenticator == null) {
                  throw new ForwardRequest(object._set_policy_override(new Policy[0], SetOverrideType.ADD_OVERRIDE));
                } else {
                  // stash the new authenticator in the client's IOR ...
                  authInf.getAuthInfo().setAuthContext(authenticator);
                }
              }
            }
          }
        } catch (INV_POLICY ex) {
          return; // exit the interceptor, maintain current connection context.
        }

      }
      if (is_local(info)) {
        if (context.caller != null) {
          //validate the caller is known to this context
          _idProvider.getPrincipal(context.caller); // throws an exception if we don't like it.
          _current.pushCaller(context.caller);
          context.processed = true;
          return;
        } else if (authenticator != Boolean.FALSE) {
          context.caller = _idProvider.getAuthenticatedSubject(authenticator);
          _current.pushCaller(context.caller);
          context.processed = true;
          return;
        }
        context.processed = false;
        return;
      } else {
        if ((authenticator == null || authenticator == Boolean.FALSE) && context.caller == null)
          return; // we aren't authenticating; bail
        if (context.authInfo == null)
          return; // no CSIv2 mechanism for this target (SSL transport only); bail
        try {
          context.protocolConnection = getProtocolConnection(object);
        } catch (ClassCastException e) {
          return;
        }
        CSIV2MessageToken token = null;

        // check out the client connection context
        context.connectionContext = (ClientConnectionContext) context.protocolConnection.getState(_connectionState);
        if (context.connectionContext == null) {
          // create a new client connection context.
          context.connectionContext = new ClientConnectionContext(_orb, authenticator);
          context.protocolConnection.setState(_connectionState, context.connectionContext);
        } else {
//Assert: authenticator must be null, false or an Authenticator

          synchronized (context.connectionContext) {
            // first lets make sure the right authenticator is used
            context.connectionContext.setClientAuthnToken(authenticator);

            // check for a context
            token = context.connectionContext.getContext(context.caller);

            // start by resolving the appropriate context
            if (!info.response_expected() && token != null) token.notInContext();
            // check to see if we found a context and what kind it is
            if (token != null) {
              if (token.getSASContextBody().discriminator() == 0) {
                context.establishToken = token;
              } else if (token.getSASContextBody().discriminator() == 5) {
                // we have an existing message context 
                context.messageInContext = true;
              }
            }
          }
        }

        // if there isn't a context; add the appropriate token
        if (token == null) {
  // we don't have a context, need to create it.
  //Assert: context == false or null

          EstablishContext estctx = createEstablishContext(context.authInfo, context.caller);

          // assign the context id from protocol connection, this will make it very easy to associate
          // the server id with the matching client id.
          estctx.client_context_id = context.connectionContext.getNextClientContextId();
          token = new CSIV2MessageToken(estctx);
          context.establishToken = token;
        }

        ServiceContext csiv2context = token.getServiceContext(_orb, _codec12);
        // All request must be flagged as containing a sas context
        info.add_request_service_context(csiv2context, true);
        context.processed = true;

        // doing gatekeeper stuff here
        doGatekeeperSupport(info, context.protocolConnection);
        return;
      }
    } catch (SystemException se) {
      // the request fails, so no reply will be processed for this context
      popContext();
      throw se;
    } catch (RuntimeException re) {
      popContext();
      throw re;
    } catch (Error err) {
      popContext();
      throw err;
    }
  }

  public String name() {
    return "CSIV2ClientRequestInterceptor";
  }

  public void destroy() {
  }


  public void receive_exception(ClientRequestInfo info) throws ForwardRequest {
    processSAS(info, false);
  }

  public void receive_reply(ClientRequestInfo info) {
    processSAS(info, true);
  }


  public void receive_other(ClientRequestInfo info) throws ForwardRequest {
    try {
      processSAS(info, true);
    } catch (BAD_PARAM bp) {
      // protocol errors are ignored for other replies
    }
  }

/*
+---------------------------------------------+
| END  Interceptor methods                   |
+---------------------------------------------+
*/

  public void send_poll(ClientRequestInfo info) {
    return;
  }

  /**
   * Here is where all the action lives.  Most of the complicated logic goes here
   * to cover the cases: context of ...
   */
  private void processSAS(ClientRequestInfo info, boolean replyReceived) {
    ClientSecContext context = popContext();

    try {
      if (!context.processed) return;
      if (is_local(info)) {
        if (context.caller != null) {
          _current.getCallerPrincipal(); // check the caller is still active.
          _current.popCaller(); // do this just in case its later used by some poorly written interceptor
        }
        return;
      } else {
        if (!info.response_expected()) return;
        //Assert:  !is_local(info) && resp_expected == true
        ServiceContext recSmec = null;
        try {
          recSmec = info.get_reply_service_context(15);

        } catch (BAD_PARAM ex) { // failed to get a service context from the server
        // TSS didn't reply with a sas context.
        // In the case where we sent a message in context, don't worry about this.
          if (!context.messageInContext) {
            if (!replyReceived) { // an exception was received instead of a reply
              if (info.received_exception_id().equals("IDL:omg.org/CORBA/COMM_FAILURE:1.0"))
                return;

              // some NO_PERMISSION minor codes are expected without a SAS context
              if (info.received_exception_id().equals("IDL:omg.org/CORBA/NO_PERMISSION:1.0")) {
                SystemException ex1 = SystemExceptionHelper.extract(info.received_exception());
                if (ex1.minor == 1447174695 ||
                  ex1.minor == 1447174691 ||
                  ex1.minor == 1447174690) return;
              } else if (!_strict) {  // lenient mode: only log the missing service context
                if (_logLevel >= 5) {
                  _logger.notice(null, "CSIV2 Protocol error: TSS did not respond with a SAS context");
                  _logger.notice(null, "Turn on strict processing of CSIV2 to cause hard failure by setting");
                  _logger.notice(null, "the property vbroker.security.CSS.strict=true");
                }

                return;
              }
            }
            // fall through
            throw new BAD_PARAM("CSIV2 Protocol error: TSS did not respond with a SAS context");
          }
          return;
        }
//Assert: recSmec contains a SAS context.  CSIV2 processing continues
        Any a;
        try {
          a = _codec12.decode_value(recSmec.context_data, SASContextBodyHelper.type());
        } catch (FormatMismatch ex) {
          throw new BAD_PARAM(ex.getMessage());
        } catch (TypeMismatch ex) {
          throw new BAD_PARAM(ex.getMessage());
        }
        SASContextBody body = SASContextBodyHelper.extract(a);
        // Decode incoming SAS context.
        switch (body.discriminator()) {
// Case 1: receiving a CompleteEstablishContext. An Initial Context or Client Initiated Re-authentication task
// has completed.
          case 1:
// Preconditions
// Assert message must not be in response to a client sent MessageInContext
            if (context.messageInContext)
              throw new BAD_PARAM("CSIV2 Protocol error: TSS responded with CompleteEstablishContext when client sent MessageInContext");
            processCompleteEstablishContext(context, body);
            return;
// Case 2: receiving a ContextError.
// Preconditions
// Assert: MUST be a System Exception -- replyReceived == false
          case 4:
            if (!replyReceived) {
              processContextError(context, body);
              return;
            }
        }
        // if we get here we didn't get a context error or a completeestablishcontext, thats not kosher
        throw new BAD_PARAM("CSIV2 Protocol error: Invalid SAS context. Client received neither CompleteEstablishContext or ContextError");
      }
    } catch (SystemException y)
    {
      throw y;
// some other problem like a "shutdown"
    } catch (RuntimeException y) {
      throw y;
    }
  }


  private void processContextError(ClientSecContext context, SASContextBody body) {
    ContextError ce = body.error_msg();
// Case 3: Context table messageInContext Collision client received a ContextError, messageInContext Collision              
// Precondition: 
// Assert this response to a ClientInitiatedMessageInContext, client received ContextError MajorStatus=3 and   
// Minor=1
    switch (ce.major_status) {
      case 3:
        if (ce.minor_status == 1) {
          context.connectionContext.removeMessageInContext(context.caller);
          // perpetual command failure response on ThreadLocal is bad
          ((IntHolder)retryCount.get()).value = 0;
          throw new TRANSIENT("Message context id collision, reestablish context", 1447174916, CompletionStatus.COMPLETED_NO);
        }
        break;

// Case 4: Context table Message Not in Context - ID collision client received a ContextError, 
//
// Precondition: Assert this response to a ClientInitiatedMessageInContext, client received ContextError
//     MajorStatus=4 and Minor=1
      case 4:
        if (ce.minor_status == 1) {
          context.connectionContext.getContext(context.caller).notInContext();
          // perpetual command failure response on ThreadLocal is bad
          ((IntHolder)retryCount.get()).value = 0;
          throw new TRANSIENT("Message not in context, reestablish", 1447174915, CompletionStatus.COMPLETED_NO);
        }
        break;
    }
    // Just remove the message context when we get a contexterror
    context.connectionContext.removeMessageInContext(context.caller);

// Retry while the retry count has not been exceeded
    if(((IntHolder)retryCount.get()).value <= _defaultRetryCount) {

// ask the identity provider for a new authenticator
      Object auth = _idProvider.process_context_error(context.authInfo.getAuthContext(), ce, _current.getCallbackHandler());

      if (auth == null) {
        // perpetual command failure response on ThreadLocal is bad
        ((IntHolder)retryCount.get()).value = 0;
        if (_clearCredentialsOnFailure) {
          if (_logLevel == 7) {
            _logger.debug("couldn't get new authenticator, clean the old one ...");
          }

          // clean the old one.
        _idProvider.gss_delete_context(context.authInfo.getAuthContext(), ce, null);

        } else {
          if (_logLevel == 7) {
            _logger.debug("couldn't get new authenticator, retain the old one for future use ...");
          }
        }
        return;
      }

// use the new authenticator and have the request retried
      context.authInfo.setAuthContext(auth);
      ((IntHolder)retryCount.get()).value++;
      throw new TRANSIENT();
    } else {
// Precondition: this is the last try.
// optional cleanup credential 
      if (_clearCredentialsOnFailure) {
        if (_logLevel == 7) {
          _logger.debug("denied after maximum retries, clean the credential ...");
        }

        // clean the old one.
      _idProvider.gss_delete_context(context.authInfo.getAuthContext(), ce, null);

      } else {
        if (_logLevel == 7) {
          _logger.debug("denied after maximum retries, retain the credential for future use");
        }
      }
      // perpetual command failure response on ThreadLocal is bad
      ((IntHolder)retryCount.get()).value = 0;
      return;
    }
  }

  private void processCompleteEstablishContext(ClientSecContext context, SASContextBody body) {

    CompleteEstablishContext cec = body.complete_msg();

    // add the context to the per connection context
    if (cec.context_stateful) {
      context.establishToken.inContext();
      context.connectionContext.addMessageInContext(context.caller, context.establishToken);
    }

    // notify auth and identity processors of completion
    _idProvider.gss_complete_context(context.authInfo.getAuthContext(), cec.final_context_token);

    // perpetual command failure response on ThreadLocal is bad
    ((IntHolder)retryCount.get()).value = 0;
  }

  private ProtocolConnection getProtocolConnection(org.omg.CORBA.Object obj) {
    DelegateImpl delegate = _orb.getDelegate(obj);
    try {
      return ((ProtocolConnector) delegate.realConnector(obj)).getConnection();
    } catch (Throwable y) {
      throw new INTERNAL(y.toString());
    }
  }


  private EstablishContext createEstablishContext(TargetMechInfo authInfo, Subject subject) {
    EstablishContext estctx = new EstablishContext();

    // getting an auth token must be the first thing we do
    estctx.client_authentication_token = _idProvider.gss_init_context(authInfo.getAuthContext());

    try {
      // outputs an asn1 encoded token
      estctx.authorization_token = _idProvider.export_authorization_elements(subject, authInfo);
    } catch (NoDelegatePermissionException ex) {
      throw new NO_PERMISSION("This system is not authorized to act on behalf of " + _idProvider.getPrincipal(subject),
        1447174917, CompletionStatus.COMPLETED_NO);
    }

    // outputs an asn1 encoded identity token
    estctx.identity_token = _idProvider.gss_export_identity(subject, authInfo);
    return estctx;
  }

  private void doGatekeeperSupport(ClientRequestInfo info, ProtocolConnection pc) {
    if (_gatekeeperHelper == null) {
      try {
        _gatekeeperHelper = ((Manager) _orb.resolve_initial_references("VBGatekeeperCSI")).getClientHelper();
      } catch (InvalidName ex) {
        return;
      }
    }
    _gatekeeperHelper.prepareRequest(info, pc);
  }

}
